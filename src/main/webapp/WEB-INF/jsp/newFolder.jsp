<%@ include file="top.jspf" %>
<h1>New folder in <bean:write name="kmNewFolderForm" property="knowledgeCenter.name"/>
<logic:present name="kmNewFolderForm" property="parentFolder">/ <bean:write name="kmNewFolderForm" property="parentFolder.name"/></logic:present></h1>
<form method="post" action="NewFolder.do"><input type="hidden" name="knowledgeCenterId" value="${kmNewFolderForm.knowledgeCenter.id}"><input type="hidden" name="parentFolderId" value="${kmNewFolderForm.parentFolder.id}">
<p>Name <input name="folderName"></p>
<p><label><input type="checkbox" name="searchable" value="true" ${kmNewFolderForm.parentSearchable ? 'checked' : ''}> Searchable</label></p>
<p><input type="submit" value="Create"></p></form>
</body></html>
