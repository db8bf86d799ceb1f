<%@ include file="top.jspf" %>
<h1>Security of the <bean:write name="contentTypeName"/> <bean:write name="contentName"/></h1>
<%-- The host's security page shows the entries and posts the update form (objectId, securityType, updates, ...) back here. --%>
<jsp:include page="/host/security"><jsp:param name="id" value="${securityManagerForm.objectId}"/></jsp:include>
</body></html>
