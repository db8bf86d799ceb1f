<%@ include file="top.jspf" %>
<h1>Report ${param.type}</h1>
<logic:present name="uploadStats"><h2>Uploads</h2><table><logic:iterate id="r" name="uploadStats">
<tr><td><bean:write name="r" property="label"/></td><td>${r.count}</td></tr></logic:iterate></table></logic:present>
<logic:present name="downloadStats"><h2>Downloads</h2><table><logic:iterate id="r" name="downloadStats">
<tr><td><bean:write name="r" property="label"/></td><td>${r.count}</td></tr></logic:iterate></table></logic:present>
<logic:present name="docs"><h2>Files by downloads</h2><table><logic:iterate id="r" name="docs">
<tr><td><bean:write name="r" property="label"/></td><td>${r.count}</td></tr></logic:iterate></table></logic:present>
</body></html>
