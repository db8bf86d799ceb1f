<%@ include file="top.jspf" %>
<h1>Folder <bean:write name="contentPropertiesForm" property="name"/></h1>
<p>In <bean:write name="contentPropertiesForm" property="parentName"/>, created by ${contentPropertiesForm.creator} on ${contentPropertiesForm.created}, ${contentPropertiesForm.fileCount} files, searchable: ${contentPropertiesForm.searchable}; you may change it: ${contentPropertiesForm.canModify}</p>
<form method="post" action="UpdateFolderProperties.do"><input type="hidden" name="folderId" value="${contentPropertiesForm.folderId}"><input type="hidden" name="forwardId" value="${contentPropertiesForm.forwardId}">
<input type="hidden" name="forwardUrl" value="<bean:write name="forwardUrl" ignore="true"/>">
<p>Name <input name="name" value="<bean:write name="contentPropertiesForm" property="name"/>"></p>
<logic:equal name="contentPropertiesForm" property="canModify" value="true"><p><input type="submit" value="Save"></p></logic:equal></form>
</body></html>
