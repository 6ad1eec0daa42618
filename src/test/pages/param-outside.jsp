<%@ taglib uri="urn:com.cj.link" prefix="l" %>
<l:setParameter name="q">x</l:setParameter>
