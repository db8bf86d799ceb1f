<%@ include file="top.jspf" %>
<h1>Statistics of <bean:write name="administrationForm" property="kcNameStatistics"/> (${kcId})</h1>
<jsp:include page="/host/grid?data=com.torneno.content.dataclasses.KnowledgeCenterStatisticsData&form=com.torneno.content.forms.GridResultsForm&size=100&param=${gridResultsForm.param}"/>
</body></html>
