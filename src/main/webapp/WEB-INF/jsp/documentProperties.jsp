<%@ include file="top.jspf" %>
<h1>Document <bean:write name="contentPropertiesForm" property="name"/></h1>
<p>${contentPropertiesForm.size} bytes, ${contentPropertiesForm.numberOfVersions} versions, locked by <bean:write name="contentPropertiesForm" property="lockedBy" ignore="true"/>; you may change it: ${contentPropertiesForm.canModify}</p>
<form method="post" action="UpdateDocumentProperties.do"><input type="hidden" name="documentId" value="${contentPropertiesForm.documentId}"><input type="hidden" name="forwardId" value="${contentPropertiesForm.forwardId}">
<p>Name <input name="name" value="<bean:write name="contentPropertiesForm" property="name"/>"></p>
<p>Description <input name="description" value="<bean:write name="contentPropertiesForm" property="description"/>"></p>
<logic:equal name="contentPropertiesForm" property="canModify" value="true"><p><input type="submit" value="Save"></p></logic:equal></form>
</body></html>
