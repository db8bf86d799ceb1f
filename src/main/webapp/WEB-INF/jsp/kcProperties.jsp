<%@ include file="top.jspf" %>
<h1>Knowledge center <bean:write name="contentPropertiesForm" property="name"/></h1>
<p><bean:write name="contentPropertiesForm" property="kcContents"/>; owner <bean:write name="contentPropertiesForm" property="creatorDisplayName"/></p>
<form method="post" action="KnowledgeCenterProperties.do"><input type="hidden" name="kcId" value="${contentPropertiesForm.kcId}"><input type="hidden" name="forwardId" value="${contentPropertiesForm.kcId}">
<p>Name <input name="name" value="<bean:write name="contentPropertiesForm" property="name"/>"></p>
<p>Description <input name="description" value="<bean:write name="contentPropertiesForm" property="description"/>"></p>
<p>Owner (username) <input name="newCreator" value="<bean:write name="contentPropertiesForm" property="newCreator"/>"></p>
<logic:equal name="contentPropertiesForm" property="canModify" value="true"><p><input type="submit" value="Save"></p></logic:equal></form>
</body></html>
