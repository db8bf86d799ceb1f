<%@ include file="top.jspf" %>
<h1>Accounts</h1>
<p>Downloads: ${generalStat[0]}<br>Files: ${generalStat[1]}<br>Files with versions: ${generalStat[2]}<br>Folders: ${generalStat[3]}<br>
Knowledge centers: ${generalStat[4]}<br>Community knowledge centers: ${generalStat[5]}<br>MB used: ${generalStat[6]}<br>
Users who uploaded: ${userUpload}<br>Users who downloaded: ${userDownload}<br>Users who entered: ${numberOfUsers}</p>
</body></html>
