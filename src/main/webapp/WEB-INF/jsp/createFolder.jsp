<%@ include file="top.jspf" %>
<h1>New folder in <bean:write name="name"/> (${rootNodeId})</h1>
<form method="post" action="..${action}.do"><input type="hidden" name="rootNodeId" value="${rootNodeId}"><input type="hidden" name="browseId" value="<bean:write name="browseId" ignore="true"/>">
<p>Name <input name="name"></p><p>Description <input name="description" value="<bean:write name="description" ignore="true"/>"></p><p><input type="submit" value="Create"></p></form>
</body></html>
