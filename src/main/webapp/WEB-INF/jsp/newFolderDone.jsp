<%-- NewFolderAction's "fol": the parent is a knowledge center (isKcParent) or a folder. --%><%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<logic:equal name="isKcParent" value="true"><jsp:forward page="/knowledge/ViewKnowledgeCenterContents.do"/></logic:equal>
<jsp:forward page="/knowledge/ViewFolderContents.do"/>
