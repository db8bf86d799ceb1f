<%@ include file="top.jspf" %>
<h1>Expired files in <bean:write name="fileExpirationsForm" property="kcName"/></h1>
<form method="post" action="ResetFileExpirations.do"><input type="hidden" name="kcId" value="${fileExpirationsForm.kcId}">File id <input name="selectedIds"> <input type="submit" value="Renew"></form>
<form method="post" action="ChangeKcExpirationDays.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="kcId" value="${fileExpirationsForm.kcId}"><input type="submit" value="File expiration"></form>
</body></html>
