<%@ include file="top.jspf" %>
<h1>Community ${id}</h1>
<p><a href="../host/tree?builder=com.torneno.km.asi.CommunityBuilder&amp;node=${id}">Contents</a> | <a href="../host/browse?resolver=com.torneno.km.browse.ContentDropdownResolver&amp;id=${id}">Path</a></p>
<form method="post" action="CommunityUpdateProperties.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="communityId" value="${id}"><input type="submit" value="Properties"></form>
<form method="post" action="CreateCommunity.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="parentCommunityId" value="${id}"><input type="submit" value="New community in it"></form>
<form method="post" action="CreateKnowledgeCenter.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="id" value="${id}"><input type="submit" value="New knowledge center in it"></form>
<form method="post" action="UpdateContentSecurity.do"><input type="hidden" name="prepare" value="true"><input type="hidden" name="contentId" value="${id}"><input type="submit" value="Security"></form>
</body></html>
