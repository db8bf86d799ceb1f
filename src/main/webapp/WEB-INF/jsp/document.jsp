<%@ include file="top.jspf" %><bean:define id="d" name="gridResultsForm" property="param"/>
<h1>Document <bean:write name="doc" property="name"/> (${d})</h1>
<p>Version ${doc.versionId}, ${doc.size} bytes, changed by <bean:write name="doc" property="lastUserToModify"/>, locked by <bean:write name="doc" property="lockedByUsername"/>;
 in the folders <logic:iterate id="p" name="parentFolders"><a href="ViewFolderContents.do?id=${p.id}"><bean:write name="p" property="name"/></a> / </logic:iterate></p>
<p><a href="GetDocument.do?id=${d}">Download</a> | <a href="GetDocument.do?id=${d}&amp;inline=true">Open</a> | <a href="GetQuickDocument.do?id=${d}">Quick document</a>
 | <a href="../host/grid?data=com.torneno.km.dataclasses.DocumentVersionsData&amp;form=com.torneno.ac.asi.GridResultsForm&amp;size=100&amp;param=${d}">Versions</a></p>
<form action="GetDocument.do"><input type="hidden" name="id" value="${d}">Version <input name="version"> <input type="submit" value="Download version"></form>
<form method="post" action="ConvertContentToCheckboxId.do"><input type="hidden" name="cb.document" value="${d}"><input type="hidden" name="forwardType" value="fol"><input type="hidden" name="forwardId" value="${doc.folderId}"><input type="submit" value="Download as a zip file"></form>
<form method="post" action="DeleteDocumentVersion.do"><input type="hidden" name="forwardId" value="${d}">Version <input name="cb.document"> <input type="submit" value="Delete version"></form>
<form method="post" action="UpdateDocumentProperties.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="documentId" value="${d}"><input type="submit" value="Properties"></form>
<form method="post" action="NewVersion.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="cb.document" value="${d}"><input type="submit" value="New version"></form>
<form method="post" action="DocumentCheckout.do"><input type="hidden" name="cb.document" value="${d}"><input type="hidden" name="forwardId" value="${d}"><input type="submit" value="Check out"></form>
<form method="post" action="DocumentUnlock.do"><input type="hidden" name="id" value="${d}"><input type="submit" value="Unlock"></form>
<form method="post" action="Discuss.do"><input type="hidden" name="documentId" value="${d}"><input type="submit" value="Discuss"></form>
<form method="post" action="AddToFav.do"><input type="hidden" name="cb.document" value="${d}"><input type="hidden" name="forwardType" value="fol"><input type="hidden" name="forwardId" value="${doc.folderId}"><input type="submit" value="Add to favorites"></form>
<form method="post" action="RemoveFromFav.do"><input type="hidden" name="cb.document" value="${d}"><input type="submit" value="Remove from favorites"></form>
<form method="post" action="DocumentSendLink.do"><input type="hidden" name="docIds" value="${d}">Send a link to users <input name="users"> group ids <input name="groups">
 subject <input name="subject"> message <input name="msg"> <input type="submit" value="Send"></form>
<jsp:include page="/host/grid?data=com.torneno.km.dataclasses.DocumentVersionsData&form=com.torneno.ac.asi.GridResultsForm&size=100&param=${d}"/>
</body></html>
