<%@ include file="top.jspf" %>
<h1>Expired files in <bean:write name="fileExpirationsForm" property="kcName"/></h1>
<form method="post" action="ResetFileExpirations.do"><input type="hidden" name="kcId" value="${fileExpirationsForm.kcId}">
<jsp:include page="/host/grid?data=com.torneno.content.dataclasses.ExpiredFilesData&form=com.torneno.content.forms.GridResultsForm&size=100&select=selectedIds&param=${fileExpirationsForm.kcId}"/>
<input type="submit" value="Renew the selected files"></form>
<form method="post" action="ChangeKcExpirationDays.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="kcId" value="${fileExpirationsForm.kcId}"><input type="submit" value="File expiration"></form>
</body></html>
