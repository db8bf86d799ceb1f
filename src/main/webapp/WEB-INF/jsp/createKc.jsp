<%@ include file="top.jspf" %>
<h1>New knowledge center in <bean:write name="communityName"/></h1>
<form method="post" action="CreateKnowledgeCenter.do"><input type="hidden" name="communityId" value="${id}">
<p>Name <input name="kcName"></p><p>Description <input name="description"></p>
<p><label><input type="checkbox" name="securitySettings" value="requiresAccessApproval"> Access requires approval</label></p>
<p><label><input type="checkbox" name="securitySettings" value="hideKcFromResults"> Hidden from search</label></p>
<p><label><input type="checkbox" name="securitySettings" value="requiresChangesApproval"> Changes require approval</label></p>
<p><input type="submit" value="Create"></p></form>
</body></html>
