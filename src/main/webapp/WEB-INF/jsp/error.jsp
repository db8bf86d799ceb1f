<%@ include file="top.jspf" %>
<h1>Error</h1>
<logic:equal name="kmErrorMsg" value="folderNotFound"><p>The folder does not exist.</p></logic:equal>
<logic:equal name="kmErrorMsg" value="folderPrivilege"><p>You may not see this folder.</p></logic:equal>
<logic:equal name="kmErrorMsg" value="kcNotFound"><p>The knowledge center does not exist.</p></logic:equal>
<logic:equal name="kmErrorMsg" value="kcPrivilege"><p>You may not see this knowledge center.</p></logic:equal>
</body></html>
