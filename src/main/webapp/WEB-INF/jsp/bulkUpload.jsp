<%@ include file="top.jspf" %>
<h1>Upload a zip file into <bean:write name="bulkUploadForm" property="folder"/></h1>
<form method="post" enctype="multipart/form-data" action="BulkUpload.do"><input type="hidden" name="folderId" value="${bulkUploadForm.folderId}">
<p>Zip file <input type="file" name="file"></p><p><input type="submit" value="Upload"></p></form>
</body></html>
