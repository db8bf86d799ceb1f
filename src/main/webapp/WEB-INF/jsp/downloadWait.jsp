<%@ include file="top.jspf" %>
<h1>Download</h1>
<logic:present name="KM_DOWNLOAD_ERROR_MSG" scope="session"><p><bean:write name="KM_DOWNLOAD_ERROR_MSG" scope="session"/></p></logic:present>
<p>The zip file is being made. <a href="../download?downloadId=${downloadId}">Get it</a> when it is ready.</p>
<p><a href="CheckDownload.do?downloadId=${downloadId}&amp;forwardType=${param.forwardType}&amp;forwardId=${param.forwardId}">Check and go back</a>
 | <a href="CheckDownload.do?downloadId=${downloadId}&amp;cancel=true&amp;forwardType=${param.forwardType}&amp;forwardId=${param.forwardId}">Cancel</a></p>
</body></html>
