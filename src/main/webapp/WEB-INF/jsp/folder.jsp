<%@ include file="top.jspf" %><bean:define id="f" name="gridResultsForm" property="param"/>
<h1>Folder <bean:write name="windowName"/> (${f})</h1>
<%@ include file="downloadReady.jspf" %>
<p>Knowledge center <a href="ViewKnowledgeCenterContents.do?id=${fol.knowledgeCenterId}"><bean:write name="fol" property="knowledgeCenterName"/></a>;
 folders: <logic:iterate id="p" name="parentFolders"><a href="ViewFolderContents.do?id=${p.id}"><bean:write name="p" property="name"/></a> / </logic:iterate>; your access level ${accessLevel}</p>
<p><a href="../host/grid?data=com.torneno.km.dataclasses.FolderContentsData&amp;form=com.torneno.ac.asi.GridResultsForm&amp;size=100&amp;param=${f}">Contents</a>
 | <a href="../host/browse?resolver=com.torneno.km.browse.ContentDropdownResolver&amp;id=${f}">Path</a></p>
<form action="ViewDocumentVersions.do">Document id <input name="id"> <input type="submit" value="Open"></form>
<form method="post" action="NewDocument.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="forwardId" value="${f}"><input type="submit" value="New documents"></form>
<form method="post" action="UploadDocument.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="rootNodeId" value="${f}"><input type="hidden" name="rootNodeType" value="KnowledgeFolder"><input type="hidden" name="browseId" value="folder"><input type="submit" value="Upload one document"></form>
<form method="post" action="ConvertContentToFolderId.do"><input type="hidden" name="id" value="${f}"><input type="submit" value="Upload a zip file"></form>
<form method="post" action="NewFolder.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="forwardType" value="fol"><input type="hidden" name="forwardId" value="${f}"><input type="submit" value="New folder"></form>
<form method="post" action="CreateFolder.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="rootNodeId" value="${f}"><input type="submit" value="New folder (browse)"></form>
<form method="post" action="UpdateFolderProperties.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="folderId" value="${f}"><input type="submit" value="Properties"></form>
<form method="post" action="UpdateContentSecurity.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="contentId" value="${f}"><input type="submit" value="Security"></form>
<form method="post" action="Discuss.do"><input type="hidden" name="folderId" value="${f}"><input type="submit" value="Discuss"></form>
<form method="post" action="AddToFav.do"><input type="hidden" name="cb.folder" value="${f}"><input type="hidden" name="forwardType" value="fol"><input type="hidden" name="forwardId" value="${f}"><input type="submit" value="Add to favorites"></form>
<form method="post" action="ConvertContentToCheckboxId.do"><input type="hidden" name="cb.folder" value="${f}"><input type="hidden" name="forwardType" value="fol"><input type="hidden" name="forwardId" value="${f}"><input type="submit" value="Download all"></form>
<jsp:include page="/host/grid?data=com.torneno.km.dataclasses.FolderContentsData&form=com.torneno.ac.asi.GridResultsForm&size=100&param=${f}"/>
</body></html>
