<%@ taglib uri="urn:com.cj.link" prefix="l" %>
<l:setText>t</l:setText>
