<%@ include file="top.jspf" %>
<h1>New community in <bean:write name="createCommunityForm" property="parentCommunityName"/></h1>
<form method="post" action="CreateCommunity.do"><input type="hidden" name="parentCommunityId" value="${createCommunityForm.parentCommunityId}">
<p>Name <input name="name"></p><p>Description <input name="description"></p><p><input type="submit" value="Create"></p></form>
</body></html>
