<%@ include file="top.jspf" %>
<h1>Search</h1>
<logic:present name="query"><form action="../host/grid"><input type="hidden" name="data" value="com.torneno.km.dataclasses.SearchKnowledgeData">
<input type="hidden" name="form" value="com.torneno.content.forms.GridResultsForm"><input type="hidden" name="size" value="100">
<input name="query" value="<bean:write name="query"/>"> <input type="submit" value="Show results"></form></logic:present>
</body></html>
