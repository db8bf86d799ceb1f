<%@ include file="top.jspf" %>
<h1>New documents in <bean:write name="newFileForm" property="folder.name"/></h1>
<p>Folders: <logic:iterate id="p" name="newFileForm" property="parentFolders"><bean:write name="p" property="name"/> / </logic:iterate></p>
<form method="post" enctype="multipart/form-data" action="NewDocument.do"><input type="hidden" name="folderId" value="${newFileForm.forwardId}"><input type="hidden" name="forwardId" value="${newFileForm.forwardId}">
<logic:iterate id="n" name="newFileForm" property="names" indexId="i"><p>File <input type="file" name="files[${i}]">
 name <input name="names[${i}]" value="<bean:write name="n" ignore="true"/>"> description <input name="descriptions[${i}]"></p></logic:iterate>
<p><input type="submit" value="Upload"></p></form>
</body></html>
