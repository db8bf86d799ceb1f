<%@ include file="top.jspf" %>
<h1>File expiration in <bean:write name="fileExpirationsForm" property="kcName"/></h1>
<form method="post" action="ChangeKcExpirationDays.do"><input type="hidden" name="kcId" value="${fileExpirationsForm.kcId}">
<p>Files expire after <input name="expirationDuration" value="${fileExpirationsForm.expirationDuration}"> days</p><p><input type="submit" value="Save"></p></form>
</body></html>
