<%@ include file="top.jspf" %>
<h1>New folder in <bean:write name="kmNewFolderForm" property="knowledgeCenter.name"/>
<logic:iterate name="kmNewFolderForm" property="parentFolders" id="f">/ <bean:write name="f" property="name"/> </logic:iterate></h1>
<form method="post" action="NewFolder.do"><input type="hidden" name="knowledgeCenterId" value="${kmNewFolderForm.knowledgeCenter.id}"><input type="hidden" name="parentFolderId" value="${kmNewFolderForm.parentFolder.id}">
<p>Name <input name="folderName"></p>
<p><label><input type="checkbox" name="searchable" value="true" ${kmNewFolderForm.parentSearchable ? 'checked' : ''}> Searchable</label></p>
<p><input type="submit" value="Create"></p></form>
</body></html>
