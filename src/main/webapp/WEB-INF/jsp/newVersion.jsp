<%@ include file="top.jspf" %><bean:define id="d" name="kmNewFileForm" property="documents[0]"/>
<h1>New version of <bean:write name="d" property="name"/></h1>
<p>Icon ${kmNewFileForm.fileIcon}; folders: <logic:iterate id="p" name="kmNewFileForm" property="parentFolders"><bean:write name="p" property="name"/> / </logic:iterate></p>
<form method="post" enctype="multipart/form-data" action="NewVersion.do"><input type="hidden" name="documentId" value="${d.id}">
<p>File <input type="file" name="files[0]"></p><p>Name <input name="names[0]" value="<bean:write name="d" property="name"/>"></p>
<p>Description <input name="descriptions[0]" value="<bean:write name="d" property="description"/>"></p><p><input type="submit" value="Upload"></p></form>
</body></html>
