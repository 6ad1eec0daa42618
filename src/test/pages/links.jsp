<%@ taglib uri="urn:com.cj.link" prefix="l" %>
<l:link href="a.jsp" target="t<" title='"t"' className="c" style="s" onClick="go()" rel="r"/>
<l:link/>
<l:link href="b.jsp" text="T">body</l:link>
<l:link href="c.jsp">  B
</l:link>
<l:link href="d.jsp" prefix="/p/"/>
<l:link href="ftp://h/e" prefix="/p/"/>
<l:link href="javascript:go()" prefix="/p/">P</l:link>
<l:link href="javascript:go('<')">J</l:link>
<l:link href="f.jsp">
	<l:setParameter name="q">x</l:setParameter>
</l:link>
<l:link href="g.jsp"><l:setParameter name="q">x y&</l:setParameter></l:link>
<l:link href="h.jsp?a=1"><l:setParameter name="b">2</l:setParameter></l:link>
<l:link href="i.jsp">body<l:setText> T </l:setText></l:link>
<l:link href="j.jsp" unique="true">U</l:link>
<l:link href="k.jsp" cond="false">K</l:link><l:link href="m.jsp" cond="true">M</l:link>
