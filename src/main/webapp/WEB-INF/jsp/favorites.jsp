<%@ include file="top.jspf" %>
<h1>Favorites</h1>
<form method="post" action="RemoveFromFav.do">Folder id <input name="cb.folder"> <input type="submit" value="Remove"></form>
<form method="post" action="RemoveFromFav.do">Document id <input name="cb.document"> <input type="submit" value="Remove"></form>
<jsp:include page="/host/grid?data=com.torneno.km.dataclasses.FavoritesData&size=100"/>
</body></html>
