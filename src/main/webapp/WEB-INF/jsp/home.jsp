<%@ include file="top.jspf" %>
<h1>Knowledge</h1>
<p><a href="../host/tree">Navigation</a> | <a href="../host/grid?data=com.torneno.km.dataclasses.PersonalAndTeamsData&amp;size=100">Personal and team knowledge centers</a>
 | <a href="../host/counters">Storage</a> | <a href="../host/portal">Portal</a> (knowledge root ${id})</p>
<form action="SearchContent.do">Search, or open an id: <input name="id"> <input type="submit" value="Go"></form>
<form method="post" action="CreateCommunity.do"><input type="hidden" name="prepare" value="true">
 Parent community id <input name="parentCommunityId" value="<%= com.torneno.suiteapi.content.ContentConstants.COMMUNITY_ROOT %>"> <input type="submit" value="New community"></form>
<form method="post" action="CreateKnowledgeCenter.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="id" value="${id}">
 <input type="submit" value="New personal knowledge center"></form>
<h2>Administration</h2>
<form method="post" action="ChangeUserQuota.do">User <input name="userNameQuota"> quota (MB) <input name="quota"> <input type="submit" value="Set quota"></form>
<form method="post" action="DeactivateCommunity.do">Community id <input name="communityIdDeactivate"> its parent id <input name="parentContentId"> <input type="submit" value="Deactivate"></form>
<form method="post" action="ReactivateCommunity.do">Community id <input name="communityIdReactivate"> <input type="submit" value="Reactivate"></form>
<form action="ViewKCStatistics.do">Knowledge center id <input name="kcId"> <input type="submit" value="Statistics"></form>
<p>Reports: <a href="GetAccReport.do">accounts</a>, <a href="GetKnowledgeReport.do?type=1">top communities</a>, <a href="GetKnowledgeReport.do?type=2">top knowledge centers</a>,
 <a href="GetKnowledgeReport.do?type=3">top files</a>, <a href="GetKnowledgeReport.do?type=4">by week day</a>, <a href="GetKnowledgeReport.do?type=5">last ten days</a>,
 <a href="GetKnowledgeReport.do?type=6">by hour</a>, <a href="GetKnowledgeReport.do?type=7">by file type</a></p>
</body></html>
