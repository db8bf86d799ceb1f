<%-- The platform's admin frameset: the views redirect here with the page to show (the subscribe page). --%><%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<logic:present parameter="page"><logic:match parameter="page" location="start" value="/"><jsp:forward page="${param.page}"/></logic:match></logic:present>
<html><body><p>You may not see this. Ask an administrator of its knowledge center for access.</p><p><a href="../../knowledge/PopulateKnowledgeRoot.do">Home</a></p></body></html>
