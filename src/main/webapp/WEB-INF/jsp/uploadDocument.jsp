<%@ include file="top.jspf" %>
<h1>Upload a document into <bean:write name="name"/></h1>
<form method="post" enctype="multipart/form-data" action="UploadDocument.do"><input type="hidden" name="folderId" value="${rootNodeId}">
<input type="hidden" name="rootNodeId" value="${rootNodeId}"><input type="hidden" name="rootNodeType" value="${rootNodeType}"><input type="hidden" name="browseId" value="<bean:write name="browseId"/>">
<p>File <input type="file" name="file"></p><p>Name <input name="name"></p><p>Description <input name="description"></p><p><input type="submit" value="Upload"></p></form>
</body></html>
