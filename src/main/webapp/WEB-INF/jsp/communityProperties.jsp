<%@ include file="top.jspf" %>
<h1>Community <bean:write name="createCommunityForm" property="name"/></h1>
<p>In the community <a href="ConvertCommunityToContentId.do?id=${createCommunityForm.parentCommunityId}">${createCommunityForm.parentCommunityId}</a></p>
<form method="post" action="CommunityUpdateProperties.do"><input type="hidden" name="communityId" value="${createCommunityForm.communityId}"><input type="hidden" name="forwardId" value="${createCommunityForm.communityId}">
<p>Name <input name="name" value="<bean:write name="createCommunityForm" property="name"/>"></p>
<p>Description <input name="description" value="<bean:write name="createCommunityForm" property="description"/>"></p>
<logic:equal name="createCommunityForm" property="canEdit" value="true"><p><input type="submit" value="Save"></p></logic:equal></form>
</body></html>
