<%@ include file="top.jspf" %>
<h1>Access requests for <bean:write name="contentName"/></h1>
<%-- The host's security page lists the pending users and posts objectId and updates back here. --%>
<jsp:include page="/host/security"><jsp:param name="id" value="${securityManagerForm.objectId}"/>
 <jsp:param name="data" value="com.torneno.km.knowledgecenter.PendingAccessRequest"/><jsp:param name="type" value="knowledgeCenterAccessSecurity"/>
 <jsp:param name="action" value="UpdatePendingAccessRequests"/></jsp:include>
</body></html>
