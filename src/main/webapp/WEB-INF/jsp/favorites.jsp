<%@ include file="top.jspf" %>
<h1>Favorites</h1>
<p><a href="../host/grid?data=com.torneno.km.dataclasses.FavoritesData&amp;size=100">Your favorites</a></p>
<form method="post" action="RemoveFromFav.do">Folder id <input name="cb.folder"> <input type="submit" value="Remove"></form>
<form method="post" action="RemoveFromFav.do">Document id <input name="cb.document"> <input type="submit" value="Remove"></form>
</body></html>
