<html><body>
<p><a href="signin">Sign in</a> | <a href="knowledge/PopulateKnowledgeRoot.do">Knowledge home</a></p>
</body></html>
