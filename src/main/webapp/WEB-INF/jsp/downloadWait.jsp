<%@ include file="top.jspf" %>
<h1>Download</h1>
<logic:present name="${downloadId}" scope="session"><meta http-equiv="refresh" content="2;url=CheckDownload.do?downloadId=${downloadId}&amp;forwardType=${param.forwardType}&amp;forwardId=${param.forwardId}">
<p>The zip file is being made; this page checks every 2 seconds. <a href="CheckDownload.do?downloadId=${downloadId}&amp;forwardType=${param.forwardType}&amp;forwardId=${param.forwardId}">Check now</a>
 | <a href="CheckDownload.do?downloadId=${downloadId}&amp;cancel=true&amp;forwardType=${param.forwardType}&amp;forwardId=${param.forwardId}">Cancel</a></p></logic:present>
<logic:notPresent name="${downloadId}" scope="session"><logic:present name="KM_DOWNLOAD_ERROR_MSG" scope="session"><p><bean:write name="KM_DOWNLOAD_ERROR_MSG" scope="session"/></p></logic:present></logic:notPresent>
</body></html>
