<%-- The platform's admin frameset: the views redirect here with the page to show (the subscribe page). --%><%
String target = request.getParameter("page");
if (target != null && target.startsWith("/")) { response.sendRedirect(request.getContextPath() + target); return; } %>
<html><body><p>You may not see this. Ask an administrator of its knowledge center for access.</p><p><a href="../../knowledge/PopulateKnowledgeRoot.do">Home</a></p></body></html>
