<%@ include file="top.jspf" %>
<h1>Statistics of <bean:write name="administrationForm" property="kcNameStatistics"/> (${kcId})</h1>
<p><a href="GetKnowledgeReport.do?type=2">Top knowledge centers</a> | <a href="GetKnowledgeReport.do?type=3">Top files</a> | <a href="GetAccReport.do">Accounts</a></p>
</body></html>
