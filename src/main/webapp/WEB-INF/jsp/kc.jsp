<%@ include file="top.jspf" %><bean:define id="k" name="gridResultsForm" property="param"/>
<h1>Knowledge center <bean:write name="kc" property="name"/> (${k})</h1>
<%@ include file="downloadReady.jspf" %>
<p><a href="../host/grid?data=com.torneno.km.dataclasses.KnowledgeCenterContentsData&amp;form=com.torneno.ac.asi.GridResultsForm&amp;size=100&amp;param=${k}">Contents</a>
 | <a href="../host/tree?builder=com.torneno.km.asi.KnowledgeCenterBuilder&amp;node=${k}">Tree</a> | <a href="ViewFileExpirations.do?kcId=${k}">Expired files</a>
 | <a href="ViewKCStatistics.do?kcId=${k}">Statistics</a></p>
<form method="post" action="NewFolder.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="forwardType" value="kc"><input type="hidden" name="forwardId" value="${k}"><input type="submit" value="New folder"></form>
<form method="post" action="CreateFolder.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="rootNodeId" value="${k}"><input type="submit" value="New folder (browse)"></form>
<form method="post" action="KnowledgeCenterProperties.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="kcId" value="${k}"><input type="submit" value="Properties"></form>
<form method="post" action="ChangeKcExpirationDays.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="kcId" value="${k}"><input type="submit" value="File expiration"></form>
<form method="post" action="UpdateContentSecurity.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="contentId" value="${k}"><input type="submit" value="Security"></form>
<form method="post" action="UpdatePendingAccessRequests.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="contentId" value="${k}"><input type="submit" value="Access requests"></form>
<form method="post" action="ConvertContentToCheckboxId.do"><input type="hidden" name="cb.kc" value="${k}"><input type="hidden" name="forwardType" value="kc"><input type="hidden" name="forwardId" value="${k}"><input type="submit" value="Download all"></form>
<h2>Invite</h2>
<form method="post" action="InviteToKnowledgeCenter.do"><input type="hidden" name="kcId" value="${k}"><input type="hidden" name="forwardId" value="${k}"><input type="hidden" name="kcName" value="<bean:write name="kc" property="name"/>">
 <p>Users (comma-separated) <input name="pickerresults"> group ids <input name="pickerresultsGroups"></p><p>Subject <input name="subject"> message <input name="msg"> <input type="submit" value="Invite"></p></form>
<jsp:include page="/host/grid?data=com.torneno.km.dataclasses.KnowledgeCenterContentsData&form=com.torneno.ac.asi.GridResultsForm&size=100&param=${k}"/>
</body></html>
