<%@ include file="top.jspf" %>
<h1>Done</h1>
<logic:present name="id"><p>Open ${id} as <a href="ViewKnowledgeCenterContents.do?id=${id}">knowledge center</a>,
 <a href="ViewFolderContents.do?id=${id}">folder</a>, <a href="ViewDocumentVersions.do?id=${id}">document</a>.</p></logic:present>
</body></html>
