<%@ taglib uri="urn:com.cj.link" prefix="l" %>
<html><body>
<p><l:link href="index.jsp" title="Search" className="nav">
  <l:setText>Search for tags</l:setText>
  <l:setParameter name="q">jsp tags</l:setParameter>
  <l:setParameter name="page">2</l:setParameter>
</l:link></p>
<p><l:link href="index.jsp" unique="true">Reload</l:link></p>
<p><l:link href="https://example.com/" target="_blank" rel="noopener"/></p>
</body></html>
