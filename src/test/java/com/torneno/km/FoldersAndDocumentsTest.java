/*
 * Tests folder and document handling through the app's actions: creating folders from the
 * knowledge center pages and from the browser, uploading one or several documents, posting new
 * versions of a checked-out document, viewing contents with paging and access rules, and
 * downloading current or older versions. Uploads go through newDocuments, which always fills all
 * ten file slots of the NewDocument form, and through app.upload for the single-file and version
 * actions. Storage failures are produced by withBrokenStorage, which points the km.data.dir
 * property at a plain file for one call and restores it afterwards. Results are checked through
 * the view chosen, request attributes, error keys, the host grid pages and the engine's stored
 * content.
 */
package com.torneno.km;

import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.child;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.folder;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.kc;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.newFolder;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.ac.beans.CollaborationFolder;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.km.forms.NewFileForm;
import com.torneno.km.forms.NewFolderForm;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Folders and documents through the app: create, upload, new version, view, download. */
public class FoldersAndDocumentsTest {

    /**
     * Grid parameters for a knowledge center's contents with room for 100 rows; the knowledge
     * center id is appended.
     */
    private static final String KC_GRID = "KnowledgeCenterContentsData&size=100&param=";
    /**
     * Grid parameters for a folder's contents; the folder id, then size and start, are appended.
     */
    private static final String FOLDER_GRID = "FolderContentsData&param=";
    private static final String NEW_VERSION = "/knowledge/NewVersion.do";
    private static final String UPLOAD = "/knowledge/UploadDocument.do";

    /**
     * Largest upload the configuration allows; tests send MAX + 1 bytes to get the size errors.
     */
    private static final int MAX = ((CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class)).getMaxUploadFileSize();

    private final WebApp app = WebApp.get();

    public FoldersAndDocumentsTest() throws Exception {
    }

    /** NewDocument's ten slots: files holds (bytes, file name, document name) triples; extra are more fields. */
    private WebApp.Call newDocuments(Long folder, String[] extra, Object... files) throws Exception {
        // Extra fields go first, then the folder as both target and forward target.
        List<Object> f = new ArrayList<>(Arrays.asList((Object[]) extra));
        f.addAll(Arrays.asList("folderId", folder.toString(), "forwardId", folder.toString()));
        // Triple i fills slot i; with two triples files has 6 entries, so slots 0 and 1 use
        // indexes 0 to 5 and slots 2 to 9 get an empty byte array and empty names.
        for (int i = 0; i < 10; i++) {
            boolean has = 3 * i < files.length;
            // After the files key come its bytes and file name; the description is the document
            // name prefixed with about.
            f.addAll(Arrays.asList("files[" + i + "]", has ? files[3 * i] : new byte[0], has ? files[3 * i + 1] : "",
                "names[" + i + "]", has ? files[3 * i + 2] : "", "descriptions[" + i + "]", has ? "about " + files[3 * i + 2] : ""));
        }
        return app.upload("admin", "/knowledge/NewDocument.do", f.toArray());
    }

    private Long document(Long folder, String text, String fileName, String name) throws Exception {
        // Asserts the upload raised no errors, then finds the new document by name among the
        // folder's children.
        assertEquals(Collections.emptyList(), newDocuments(folder, new String[0], text.getBytes(StandardCharsets.UTF_8), fileName, name).errors());
        return child(folder, name);
    }

    /** Runs the call while the document store is a plain file, so no document's bytes can be written. */
    static WebApp.Call withBrokenStorage(Callable<WebApp.Call> call) throws Exception {
        // A temporary regular file is used as the data directory, which cannot hold document
        // files.
        File file = File.createTempFile("no-store", ".txt");
        // The old value is read first; if the property was unset, the finally block sets it to
        // target/km-data.
        String dir = System.getProperty("km.data.dir", "target/km-data");
        System.setProperty("km.data.dir", file.getPath());
        // Restoring in finally keeps the real directory for later tests even when the call throws.
        try {
            return call.call();
        } finally {
            System.setProperty("km.data.dir", dir);
            file.delete();
        }
    }

    /** The host grid page of a data class (and its parameters) in com.torneno.km.dataclasses. */
    private String grid(String url) throws Exception {
        return app.get("admin", "/host/grid?form=com.torneno.ac.asi.GridResultsForm&data=com.torneno.km.dataclasses." + url).response.getContentAsString();
    }

    @Test
    public void newFolderUnderAKnowledgeCenterAndInsideAFolder() throws Exception {
        Long kc = kc(app, "Plain");
        // prepare=true only fills the form for the knowledge center page; a top-level folder has
        // no parent folders and is searchable.
        WebApp.Call prepare = app.post("admin", "/knowledge/NewFolder.do", "prepare", "true", "forwardType", "kc", "forwardId", kc.toString());
        assertEquals("/WEB-INF/jsp/newFolder.jsp", prepare.view());
        NewFolderForm form = (NewFolderForm) prepare.attr("kmNewFolderForm");
        assertEquals(kc, form.getKnowledgeCenter().getId());
        assertEquals(0, form.getParentFolders().length);
        assertTrue(form.isParentSearchable());

        WebApp.Call top = newFolder(app, kc, null, "Top");
        assertEquals("/WEB-INF/jsp/newFolderDone.jsp", top.view());
        // A folder made under a knowledge center reports isKcParent true and returns to the
        // center's id.
        assertEquals(Boolean.TRUE, top.attr("isKcParent"));
        assertEquals(kc, top.attr("id"));
        Long topId = child(kc, "Top");
        assertEquals(Integer.valueOf(2), Engine.get(topId).getType());
        assertTrue(grid(KC_GRID + kc).contains(">Top<"));

        // Preparing under a folder fills both the center and the parent folder, with the parent as
        // the first trail entry.
        prepare = app.post("admin", "/knowledge/NewFolder.do", "prepare", "true", "forwardType", "fol", "forwardId", topId.toString());
        form = (NewFolderForm) prepare.attr("kmNewFolderForm");
        assertEquals(kc, form.getKnowledgeCenter().getId());
        assertEquals(topId, form.getParentFolder().getId());
        assertEquals("Top", form.getParentFolders()[0].getName());
        WebApp.Call inner = newFolder(app, kc, topId, "Inner");
        assertEquals(Boolean.FALSE, inner.attr("isKcParent"));
        assertEquals(topId, inner.attr("id"));
        assertEquals(topId, Engine.get(child(topId, "Inner")).getParent());
        assertTrue(grid(FOLDER_GRID + topId + "&size=100").contains(">Inner<"));

        // Under a center that requires approval of changes, a top-level folder leads to kc.jsp
        // rather than newFolderDone.jsp, yet it is still listed in the grid.
        Long approving = kc(app, "Approving", "requiresChangesApproval");
        WebApp.Call aTop = newFolder(app, approving, null, "Held");
        assertEquals("/WEB-INF/jsp/kc.jsp", aTop.view());
        Long heldId = child(approving, "Held");
        assertTrue(grid(KC_GRID + approving).contains(">Held<"));
        WebApp.Call aInner = newFolder(app, approving, heldId, "Deeper");
        assertEquals(heldId, aInner.attr("id"));
        assertEquals(Boolean.FALSE, aInner.attr("isKcParent"));
        assertTrue(grid(FOLDER_GRID + heldId + "&size=100").contains(">Deeper<"));
    }

    @Test
    public void newFolderErrors() throws Exception {
        Long kc = kc(app, "Errors");
        // forwardType doc is not a folder parent type; the error page shows but with no error
        // keys.
        WebApp.Call unknownType = app.post("admin", "/knowledge/NewFolder.do", "prepare", "true", "forwardType", "doc", "forwardId", kc.toString());
        assertEquals("/WEB-INF/jsp/error.jsp", unknownType.view());
        assertEquals(Collections.emptyList(), unknownType.errors());
        // Unknown center and unknown parent folder each give their own noexist key, and no folder
        // named Lost is made.
        assertEquals(Collections.singletonList("error.create.folder.parentkc.noexist"), newFolder(app, 987654L, null, "Lost").errors());
        WebApp.Call noParent = newFolder(app, kc, 987654L, "Lost");
        assertEquals(Collections.singletonList("error.create.folder.parentfolder.noexist"), noParent.errors());
        assertNull(child(kc, "Lost"));
    }

    @Test
    public void createFolderFromTheBrowser() throws Exception {
        Long parent = folder(app, "Browse", "Parent");
        // prepare=true returns the form with the parent folder's name as the name attribute.
        WebApp.Call prepare = app.post("admin", "/knowledge/CreateFolder.do", "prepare", "true", "rootNodeId", parent.toString());
        assertEquals("/WEB-INF/jsp/createFolder.jsp", prepare.view());
        assertEquals("Parent", prepare.attr("name"));

        WebApp.Call main = app.post("admin", "/knowledge/CreateFolder.do", "rootNodeId", parent.toString(), "name", "Picked", "description", "d");
        assertEquals("/WEB-INF/jsp/folder.jsp", main.view());
        assertEquals(Collections.singletonList("message.browse.createfolder.success"), main.messages());
        Content created = Engine.get(child(parent, "Picked"));
        assertTrue(created instanceof KnowledgeFolder);
        assertEquals(created.getId(), ((CollaborationFolder) main.attr("fol")).getId());

        // Each bad name, empty, with a slash or reusing Picked, keeps the user on the form with
        // one error key.
        String[][] bad = {{"", "error.browse.createfolder.nameTooShort"}, {"a/b", "error.browse.createfolder.nameInvalid"},
            {"Picked", "error.browse.createfolder.nameunique"}};
        for (String[] b : bad) {
            WebApp.Call call = app.post("admin", "/knowledge/CreateFolder.do", "rootNodeId", parent.toString(), "name", b[0]);
            assertEquals(Collections.singletonList(b[1]), call.errors());
            assertEquals("/WEB-INF/jsp/createFolder.jsp", call.view());
        }
        // Only the first folder, Picked, may exist after the refused attempts.
        assertEquals(1, Engine.children(parent).size());
    }

    @Test
    public void newDocumentsUploadSeveralFilesAtOnce() throws Exception {
        Long folder = folder(app, "Docs", "Shelf");
        WebApp.Call prepare = app.post("admin", "/knowledge/NewDocument.do", "prepare", "true", "forwardId", folder.toString());
        assertEquals("/WEB-INF/jsp/newDocument.jsp", prepare.view());
        NewFileForm form = (NewFileForm) prepare.attr("newFileForm");
        assertEquals("Shelf", form.getFolder().getName());
        assertEquals("Shelf", form.getParentFolders()[0].getName());

        // Two slots in one post: the extensions TXT and Pdf are stored lowercased, and the paper's
        // size is its 6 bytes.
        WebApp.Call main = newDocuments(folder, new String[0], "one".getBytes(), "notes.TXT", "Notes", "%PDF-2".getBytes(), "paper.Pdf", "Paper");
        assertEquals("/WEB-INF/jsp/folder.jsp", main.view());
        Document notes = (Document) Engine.get(child(folder, "Notes"));
        Document paper = (Document) Engine.get(child(folder, "Paper"));
        assertEquals("about Notes", notes.getDescription());
        assertEquals("txt", notes.getExtension());
        assertEquals("pdf", paper.getExtension());
        assertEquals(6L, (long) paper.getSize());
        assertEquals("one", text(notes.getId()));
        // The portal page lists each new document as its name followed by its id in parentheses.
        String portal = app.get("admin", "/host/portal").response.getContentAsString();
        assertTrue(portal.contains("Notes (" + notes.getId() + ")") && portal.contains("Paper (" + paper.getId() + ")"));

        // With a pickerId the action ends on done.jsp carrying the picker id and folder id; with
        // page=start it redirects to the portal page.
        WebApp.Call picker = newDocuments(folder, new String[] {"pickerId", "p1", "tabIndex", "2"}, "x".getBytes(), "p.txt", "Picked");
        assertEquals("/WEB-INF/jsp/done.jsp", picker.view());
        assertEquals("p1", picker.attr("pickerId"));
        assertEquals(folder, picker.attr("id"));
        assertEquals("/portal.do?$p=start", newDocuments(folder, new String[] {"page", "start"}, "y".getBytes(), "q.txt", "Paged").response.getRedirectedUrl());
        // Four documents: Notes, Paper, Picked and Paged.
        assertEquals(4, Engine.children(folder).size());

        // A failed store gives the generic error and leaves the count at four.
        WebApp.Call unsaved = withBrokenStorage(() -> newDocuments(folder, new String[0], "z".getBytes(), "z.txt", "Unsaved"));
        assertEquals(Collections.singletonList("error.new.document.generic"), unsaved.errors());
        assertEquals(4, Engine.children(folder).size());
    }

    @Test
    public void newDocumentsValidation() throws Exception {
        Long folder = folder(app, "Checked", "Strict");
        // Four bad slots: empty bytes, an empty name, one byte over MAX, and a name containing a
        // pipe; each reports its own key on the form.
        WebApp.Call call = newDocuments(folder, new String[0], new byte[0], "empty.txt", "Empty", "x".getBytes(), "short.txt", "",
            new byte[MAX + 1], "big.bin", "Big", "x".getBytes(), "odd.txt", "a|b");
        assertEquals("/WEB-INF/jsp/newDocument.jsp", call.view());
        List<String> errors = call.errors();
        assertTrue(errors.toString(), errors.containsAll(Arrays.asList("error.new.document.emptyOrNotFound", "error.document.name.tooshort",
            "error.new.document.maxsize", "error.new.document.invalidName")));
        // No document is created from this post.
        assertEquals(0, Engine.children(folder).size());
    }

    @Test
    public void uploadDocumentFromTheBrowser() throws Exception {
        Long folder = folder(app, "Single", "Tray");
        // prepare=true returns the upload form with the target folder's name.
        WebApp.Call prepare = app.post("admin", UPLOAD, "prepare", "true", "rootNodeId", folder.toString(),
            "rootNodeType", "KnowledgeFolder", "browseId", "b");
        assertEquals("/WEB-INF/jsp/uploadDocument.jsp", prepare.view());
        assertEquals("Tray", prepare.attr("name"));

        WebApp.Call main = app.upload("admin", UPLOAD, "folderId", folder.toString(), "browseId", "b",
            "file", "memo".getBytes(), "memo.txt", "name", "Memo", "description", "d");
        assertEquals("/WEB-INF/jsp/document.jsp", main.view());
        assertEquals(child(folder, "Memo"), main.attr("id"));
        assertEquals("memo", text(child(folder, "Memo")));

        // A post with no file part is reported with the maxsize key.
        assertEquals(Collections.singletonList("error.new.document.maxsize"),
            app.upload("admin", UPLOAD, "folderId", folder.toString(), "browseId", "b", "name", "No file").errors());
        assertEquals(Collections.singletonList("error.document.name.tooshort"), app.upload("admin", UPLOAD,
            "folderId", folder.toString(), "browseId", "b", "file", "x".getBytes(), "x.txt", "name", "").errors());
        // bob lacks rights on the folder and 987654 names no folder; both end on the error page.
        String[][] refused = {{"bob", folder.toString(), "error.new.document.permissions"}, {"admin", "987654", "error.new.document.parentfolder.noexist"}};
        for (String[] r : refused) {
            WebApp.Call call = app.upload(r[0], UPLOAD, "folderId", r[1], "browseId", "b", "file", "x".getBytes(), "x.txt", "name", "Refused", "description", "d");
            assertEquals("/WEB-INF/jsp/error.jsp", call.view());
            assertEquals(Collections.singletonList(r[2]), call.errors());
        }
        // Only Memo was stored; every refused upload left the folder unchanged.
        assertEquals(1, Engine.children(folder).size());
    }

    @Test
    public void newVersionOfACheckedOutDocument() throws Exception {
        Long folder = folder(app, "Versions", "Drafts");
        Long doc = document(folder, "first", "plan.txt", "Plan");
        WebApp.Call prepare = app.post("admin", NEW_VERSION, "prepare", "true", "cb.document", doc.toString());
        assertEquals("/WEB-INF/jsp/newVersion.jsp", prepare.view());
        NewFileForm form = (NewFileForm) prepare.attr("kmNewFileForm");
        assertEquals(doc, form.getDocuments()[0].getId());
        assertEquals("Drafts", form.getParentFolders()[0].getName());
        // The form's icon follows the document's txt extension.
        assertEquals("icon_txt.gif", form.getFileIcon());

        // A forum is created first so the test can show a new version keeps it.
        app.post("admin", "/knowledge/Discuss.do", "documentId", doc.toString());
        Long forum = Engine.get(doc).getForum();
        assertTrue(forum != null);
        // Checkout locks the document for admin; posting the new version must release the lock.
        app.post("admin", "/knowledge/DocumentCheckout.do", "cb.document", doc.toString(), "forwardId", doc.toString());
        assertEquals("admin", Engine.get(doc).getLockedBy());
        WebApp.Call main = app.upload("admin", NEW_VERSION, "documentId", doc.toString(), "files[0]", "second!".getBytes(), "plan.txt",
            "names[0]", "Plan", "descriptions[0]", "v2");
        assertEquals("/WEB-INF/jsp/folder.jsp", main.view());
        Document stored = (Document) Engine.get(doc);
        assertNull(stored.getLockedBy());
        assertEquals(forum, stored.getForum());
        assertEquals("second!", text(doc));
        // Version ids 1 and 2, and the document's text is now the second upload.
        assertArrayEquals(new Object[] {1, 2}, stored.getVersions().stream().map(Document::getVersionId).toArray());

        // Empty bytes, an oversize file and a failed store each give their new.version key.
        assertEquals(Collections.singletonList("error.new.version.emptyOrNotFound"), app.upload("admin", NEW_VERSION,
            "documentId", doc.toString(), "files[0]", new byte[0], "plan.txt", "names[0]", "Plan", "descriptions[0]", "").errors());
        assertEquals(Collections.singletonList("error.new.version.maxsize"), app.upload("admin", NEW_VERSION, "documentId", doc.toString(),
            "files[0]", new byte[MAX + 1], "plan.txt", "names[0]", "Plan", "descriptions[0]", "").errors());
        assertEquals(Collections.singletonList("error.new.version.generic"), withBrokenStorage(() -> app.upload("admin", NEW_VERSION,
            "documentId", doc.toString(), "files[0]", "third".getBytes(), "plan.txt", "names[0]", "Plan", "descriptions[0]", "")).errors());
        // None of the failed versions changed the content or added a version.
        assertEquals("second!", text(doc));
        assertEquals(2, ((Document) Engine.get(doc)).getVersions().size());
    }

    @Test
    public void viewKnowledgeCenterContents() throws Exception {
        Long kc = kc(app, "Viewed");
        newFolder(app, kc, null, "Root folder");
        WebApp.Call view = app.get("alice", "/knowledge/ViewKnowledgeCenterContents.do?id=" + kc);
        assertEquals("/WEB-INF/jsp/kc.jsp", view.view());
        assertEquals("Viewed", ((KnowledgeCenter) view.attr("kc")).getName());
        assertTrue(grid(KC_GRID + kc).contains(">Root folder<"));
        // 987654 names no knowledge center, which sets kcNotFound.
        assertEquals("kcNotFound", app.get("alice", "/knowledge/ViewKnowledgeCenterContents.do?id=987654").attr("kmErrorMsg"));

        Long closed = kc(app, "Members only", "requiresAccessApproval");
        Long privy = kc(app, "Private");
        for (Long id : new Long[] {closed, privy}) {
            // Both centers give the everyone group an empty role; only closed keeps access
            // approval.
            WebApp.Call security = app.post("admin", "/knowledge/UpdateContentSecurity.do", "contentId", id.toString(), "objectId", id.toString(), "securityType", "knowledgeCenterSecurity",
                "updates", "[{\"type\":\"groups\",\"id\":\"everyone\",\"role\":\"\"}]", "requiresAccessApproval", String.valueOf(id.equals(closed)));
            assertEquals(Collections.emptyList(), security.errors());
        }
        // For the approval center bob is redirected to a URL holding subscribe?kcId= and the id,
        // URL-encoded; the other gives kcPrivilege.
        assertTrue(app.get("bob", "/knowledge/ViewKnowledgeCenterContents.do?id=" + closed).response.getRedirectedUrl().contains("subscribe%3FkcId%3D" + closed));
        assertEquals("kcPrivilege", app.get("bob", "/knowledge/ViewKnowledgeCenterContents.do?id=" + privy).attr("kmErrorMsg"));
    }

    @Test
    public void viewFolderContentsPagesFoldersThenDocuments() throws Exception {
        Long outer = folder(app, "Paged", "Outer");
        Long kc = Engine.get(outer).getParent();
        newFolder(app, kc, outer, "Sub A");
        newFolder(app, kc, outer, "Sub B");
        document(outer, "1", "d1.txt", "Doc A");
        document(outer, "2", "d2.txt", "Doc B");
        WebApp.Call view = app.get("alice", "/knowledge/ViewFolderContents.do?id=" + child(outer, "Sub A"));
        assertEquals("/WEB-INF/jsp/folder.jsp", view.view());
        assertEquals("Sub A", view.attr("windowName"));
        // Alice sees Sub A with access level 1 and a trail of Outer then Sub A.
        assertEquals(Integer.valueOf(1), view.attr("accessLevel"));
        Object[] parents = (Object[]) view.attr("parentFolders");
        assertEquals("Outer/Sub A", ((Folder) parents[0]).getName() + "/" + ((Folder) parents[1]).getName());

        // Four items in order Sub A, Sub B, Doc A, Doc B; start=1 and size=2 give Sub B and Doc A,
        // so folders are paged before documents.
        String page = grid(FOLDER_GRID + outer + "&start=1&size=2");
        assertTrue(page, page.contains("Total: 4"));
        assertTrue(page, page.indexOf(">Sub B<") > 0 && page.indexOf(">Doc A<") > page.indexOf(">Sub B<"));
        assertFalse(page, page.contains(">Sub A<") || page.contains(">Doc B<"));
        assertEquals("folderNotFound", app.get("alice", "/knowledge/ViewFolderContents.do?id=987654").attr("kmErrorMsg"));
    }

    @Test
    public void getDocumentDownloadsVersions() throws Exception {
        Long folder = folder(app, "Downloads", "Files");
        Long doc = document(folder, "old", "report.txt", "Report");
        // A second version is uploaded so the current one and version 1 differ.
        app.upload("admin", NEW_VERSION, "documentId", doc.toString(), "files[0]", "new".getBytes(), "report.txt", "names[0]", "Report", "descriptions[0]", "");

        WebApp.Call current = app.get("alice", "/knowledge/GetDocument.do?id=" + doc);
        // GetDocument passes the request on to the download servlet, which sends the current bytes
        // as an attachment named after the document with its extension.
        assertTrue(current.path.contains("/download"));
        assertEquals("new", current.response.getContentAsString());
        assertEquals("text/plain", current.response.getContentType());
        assertEquals("attachment;filename=\"Report.txt\"", current.response.getHeader("Content-Disposition"));
        assertNull(current.attr("downloadId"));
        // version=1 returns the old bytes and inline=true switches the disposition to inline.
        WebApp.Call first = app.get("alice", "/knowledge/GetQuickDocument.do?id=" + doc + "&version=1&inline=true");
        assertEquals("old", first.response.getContentAsString());
        assertEquals("inline;filename=\"Report.txt\"", first.response.getHeader("Content-Disposition"));
    }

    @Test
    public void getDocumentErrors() throws Exception {
        Long doc = document(folder(app, "Refusals", "Guarded"), "text", "g.txt", "Guarded doc");
        Content stored = Engine.get(doc);
        String get = "/knowledge/GetDocument.do?id=" + doc;
        // In state 1 alice is refused as pending approval while admin can still download.
        stored.setState(1);
        assertEquals("The Document is currently pending approval.", app.get("alice", get).attr("contentError"));
        assertEquals("text", app.get("admin", get).response.getContentAsString());
        stored.setState(255);
        // An expiration one second in the past makes the document expired for alice.
        stored.setExpirationTimestamp(new Timestamp(System.currentTimeMillis() - 1000));
        assertEquals("The Document has expired.", app.get("alice", get).attr("contentError"));
        stored.setExpirationTimestamp(null);
        // Deleting the stored file makes the action report a missing file without reaching the
        // download servlet.
        assertTrue(new File(((Document) stored).getInternalFilename()).delete());
        WebApp.Call gone = app.get("alice", get);
        assertEquals("The file for the Document could not be found on the server.", gone.attr("contentError"));
        assertFalse(gone.path.contains("/download"));
        // A non-numeric id is reported as invalid.
        assertEquals("The Document id is invalid.", app.get("alice", "/knowledge/GetDocument.do?id=x1").attr("contentError"));
    }

    @Test
    public void downloadServletSendsAFileNamedInTheSession() throws Exception {
        // The file is written into the data directory and marked to be deleted after sending.
        File file = new File(Engine.dataDir(), "session-download.csv");
        Files.write(file.toPath(), "a,b".getBytes());
        DownloadProperties props = new DownloadProperties("dl-session");
        props.setFilePath(file.getPath());
        props.setFileName("table.csv");
        props.setDeleteFile(true);
        // This request is made before the session attribute is set, so carol's session is in use.
        app.get("carol", "/knowledge/PopulateKnowledgeRoot.do");
        app.session("carol").setAttribute("dl-session", props);

        WebApp.Call call = app.get("carol", "/download?downloadId=dl-session");
        assertEquals("a,b", call.response.getContentAsString());
        assertEquals("text/csv", call.response.getContentType());
        assertEquals("attachment;filename=\"table.csv\"", call.response.getHeader("Content-Disposition"));
        // After one download the session entry and the file are both removed.
        assertNull(app.session("carol").getAttribute("dl-session"));
        assertFalse(file.exists());
        // served once, so the id is gone; and a download whose file is gone
        assertEquals(404, app.get("carol", "/download?downloadId=dl-session").response.getStatus());
        // Putting the properties back still gives 404, since the file itself is gone.
        app.session("carol").setAttribute("dl-session", props);
        assertEquals(404, app.get("carol", "/download?downloadId=dl-session").response.getStatus());
    }
}
