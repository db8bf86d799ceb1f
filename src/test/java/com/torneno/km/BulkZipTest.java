/*
 * Tests bulk upload, where a zip posted to a folder becomes folders and documents, and bulk
 * download, where selected content is zipped on a background thread. Zips are built in memory from
 * name and text pairs, posted through the harness, and the result is read back from Engine. A
 * download starts with a selection post that returns a downloadId keyed into the session, is
 * polled through CheckDownload until ready, then fetched from /download. Tests that break storage
 * or lower admin's quota put it back and confirm the target folder stays empty. One test holds the
 * Engine class lock so a cancel lands before the worker reads anything.
 */
package com.torneno.km;

import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.child;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.folder;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.text;
import static com.torneno.km.FoldersAndDocumentsTest.withBrokenStorage;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.ac.beans.BulkDlBean;
import com.torneno.content.forms.CheckBoxBean;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.km.forms.BulkUploadForm;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.knowledge.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Bulk upload of a zip file into a folder, and bulk download of selected content as a zip file. */
public class BulkZipTest {

    private static final String WAIT = "/WEB-INF/jsp/downloadWait.jsp";
    private static final String SELECT = "/knowledge/ConvertContentToCheckboxId.do";
    /**
     * Largest upload size from the collaboration configuration; one byte over it must be refused.
     */
    private static final int MAX = ((CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class)).getMaxUploadFileSize();

    private final WebApp app = WebApp.get();

    public BulkZipTest() throws Exception {
    }

    /** A zip of (entry name, text) pairs; a name ending in "/" is a directory entry. */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments are taken in pairs, so their count must be even or entries[i + 1] throws.
            for (int i = 0; i < entries.length; i += 2) {
                // Text after the first # becomes the entry comment: "Dir/in.txt#Inner notes" gives
                // name Dir/in.txt and comment Inner notes, and a name without # gets none.
                String[] nameAndComment = entries[i].split("#", 2);
                ZipEntry entry = new ZipEntry(nameAndComment[0]);
                entry.setComment(nameAndComment.length > 1 ? nameAndComment[1] : null);
                zip.putNextEntry(entry);
                zip.write(entries[i + 1].getBytes(UTF_8));
            }
        }
        // Closing the ZipOutputStream in try-with-resources writes the central directory before
        // the bytes are taken.
        return bytes.toByteArray();
    }

    private WebApp.Call upload(Long folder, byte[] file, String fileName) throws Exception {
        return app.upload("admin", "/knowledge/BulkUpload.do", "folderId", folder.toString(), "file", file, fileName);
    }

    /** Polls CheckDownload (up to 10 s) until it no longer waits or the download left the session with an error. */
    private WebApp.Call check(String user, String id, String type, Long forwardId) throws Exception {
        WebApp.Call call;
        // The 10-second deadline.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            call = app.get(user, "/knowledge/CheckDownload.do?downloadId=" + id + "&forwardType=" + type + "&forwardId=" + forwardId);
        } while (WAIT.equals(call.view()) && app.session(user).getAttribute(id) != null && System.currentTimeMillis() < end);
        return call;
    }

    @Test
    public void bulkUploadMakesFoldersAndDocumentsFromAZip() throws Exception {
        Long inbox = folder(app, "Bulk in", "Inbox");
        WebApp.Call prepare = app.post("admin", "/knowledge/ConvertContentToFolderId.do", "id", inbox.toString());
        assertEquals("/WEB-INF/jsp/bulkUpload.jsp", prepare.view());
        assertEquals("Inbox", ((BulkUploadForm) prepare.attr("bulkUploadForm")).getFolder());

        // Covers an upper-case extension, : and ? in a name, an explicit directory entry, an entry
        // with a comment, and a path whose parent folders have no entries of their own.
        WebApp.Call main = upload(inbox, zip("Top.TXT", "top", "a:b?c.Pdf", "pdf", "Dir/", "", "Dir/in.txt#Inner notes", "in", "Dir/Sub/deep.txt", "deep",
            "Loose/Nest/x.csv", "a,b"), "batch.zip");
        assertEquals("/WEB-INF/jsp/folder.jsp", main.view());
        assertEquals(inbox, main.attr("id"));
        // Four children: Top, a-b-c, Dir and Loose.
        assertEquals(4, Engine.children(inbox).size());
        Document top = (Document) Engine.get(child(inbox, "Top"));
        // The extension is lower-cased and taken off the name, and the description defaults to the
        // bare name.
        assertEquals("txt", top.getExtension());
        assertEquals("Top", top.getDescription());
        assertEquals("top", text(top.getId()));
        // Size is in bytes: "top" is 3.
        assertEquals(Integer.valueOf(3), top.getSize());
        // a:b?c becomes a-b-c, with : and ? each turned into -.
        Document safe = (Document) Engine.get(child(inbox, "a-b-c"));
        assertEquals("pdf", safe.getExtension());
        Long dir = child(inbox, "Dir");
        assertEquals(Integer.valueOf(2), Engine.get(dir).getType());
        assertEquals("in", text(child(dir, "in")));
        // The zip entry comment becomes the document description.
        assertEquals("Inner notes", Engine.get(child(dir, "in")).getDescription());
        assertEquals("deep", text(child(child(dir, "Sub"), "deep")));
        // Loose and Nest are created as folders though the zip holds no directory entries for
        // them.
        assertEquals("csv", ((Document) Engine.get(child(child(child(inbox, "Loose"), "Nest"), "x"))).getExtension());
    }

    @Test
    public void bulkUploadRejectsNonZipsBigFilesAndUnknownFolders() throws Exception {
        Long inbox = folder(app, "Bulk refused", "Guarded");
        byte[] zip = zip("a.txt", "a");
        String notAZip = "error.bulkupload.notazip";
        // A real zip sent under a .txt name is refused, and so is upper-case .ZIP below.
        WebApp.Call byName = upload(inbox, zip, "a.txt");
        assertEquals("/WEB-INF/jsp/bulkUpload.jsp", byName.view());
        assertEquals(Collections.singletonList(notAZip), byName.errors());
        assertEquals(Collections.singletonList(notAZip), upload(inbox, zip, "a.ZIP").errors());
        // The name ends the part's Content-Disposition and adds a Content-Type header ahead of the harness's own.
        assertEquals(Collections.singletonList(notAZip), upload(inbox, zip, "a.zip\"\r\nContent-Type: text/plain\r\nX: \"").errors());
        // One byte over the configured maximum is refused as too big.
        assertEquals(Collections.singletonList("error.bulkupload.filetoobig"), upload(inbox, new byte[MAX + 1], "big.zip").errors());
        // A folder id with no content gives the missing-parent-folder error.
        assertEquals(Collections.singletonList("error.new.document.parentfolder.noexist"), upload(987654L, zip, "a.zip").errors());
        // bob may only read the folder
        assertEquals("/WEB-INF/jsp/error.jsp", app.upload("bob", "/knowledge/BulkUpload.do", "folderId", inbox.toString(), "file", zip, "a.zip").view());
        // None of the refused uploads left anything in the folder.
        assertEquals(0, Engine.children(inbox).size());
    }

    @Test
    public void bulkUploadThatCannotBeStoredKeepsNothing() throws Exception {
        Long inbox = folder(app, "Bulk unsaved", "Full");
        // With storage failing, the upload ends on the error page.
        assertEquals("/WEB-INF/jsp/error.jsp", withBrokenStorage(() -> upload(inbox, zip("a.txt", "a"), "a.zip")).view());
        long quota = Engine.spaceAvailable("admin");
        // The quota leaves admin 10 bytes, so the 100-byte entry cannot fit.
        Engine.setSpaceAvailable("admin", Engine.spaceUsed("admin") + 10);
        try {
            // A zipped entry's size follows its data, so only the zip's central directory knows it up front.
            assertEquals("/WEB-INF/jsp/error.jsp", upload(inbox, zip("big.txt", String.join("", Collections.nCopies(100, "x"))), "big.zip").view());
        } finally {
            Engine.setSpaceAvailable("admin", quota);
        }
        // Neither failure left partial content behind.
        assertEquals(0, Engine.children(inbox).size());
    }

    @Test
    public void bulkDownloadZipsWhatIsSelectedAndReadable() throws Exception {
        Long shelf = folder(app, "Bulk out", "Shelf");
        Long kc = Engine.get(shelf).getParent();
        // Five files, some changed below so that only a and Sub/a remain for alice to download.
        upload(shelf, zip("a.txt", "top a", "Sub/a.txt", "sub a", "Sub/held.txt", "held", "old.txt", "old", "secret.txt", "secret"), "out.zip");
        Long a = child(shelf, "a");
        // held and its first version get state 1, and held.txt is absent from the expected zip.
        for (Content c : new Content[] {Engine.get(child(child(shelf, "Sub"), "held")), ((Document) Engine.get(child(child(shelf, "Sub"), "held"))).getVersions().get(0)}) {
            c.setState(1);
        }
        // old and its first version expired a second ago, and old.txt is absent too.
        for (Content c : new Content[] {Engine.get(child(shelf, "old")), ((Document) Engine.get(child(shelf, "old"))).getVersions().get(0)}) {
            c.setExpirationTimestamp(new Timestamp(System.currentTimeMillis() - 1000));
        }
        // secret stops inheriting roles from its folder, and alice's zip holds no secret.txt.
        Engine.get(child(shelf, "secret")).getRoleMap().setInherit(false);

        // alice selects the whole knowledge center and also document a, and is sent to the wait
        // page with a downloadId.
        WebApp.Call start = app.post("alice", SELECT, "cb.kc", kc.toString(), "cb.document", a.toString(), "forwardType", "kc", "forwardId", kc.toString());
        assertEquals(WAIT, start.view());
        String id = (String) start.attr("downloadId");
        // The session maps the downloadId to DownloadProperties; the file path is read now because
        // the entry is gone after the download.
        String file = ((DownloadProperties) app.session("alice").getAttribute(id)).getFilePath();
        WebApp.Call done = check("alice", id, "kc", kc);
        assertEquals("/WEB-INF/jsp/kc.jsp", done.view());
        assertEquals(id, done.attr("downloadId"));
        // The zip is on disk once the check forwards back to the knowledge center page.
        assertTrue(new File(file).exists());

        WebApp.Call got = app.get("alice", "/download?downloadId=" + id);
        assertEquals("application/zip", got.response.getContentType());
        assertEquals("attachment;filename=\"KC Download.zip\"", got.response.getHeader("Content-Disposition"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(got.response.getContentAsByteArray()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName() + "=" + new String(in.readAllBytes(), UTF_8));
            }
        }
        // Entries sit under their path from the knowledge center down, in exactly this order; a,
        // selected both directly and through the center, appears a second time with a [1] prefix.
        assertEquals(Arrays.asList("Bulk out/Shelf/Sub/a.txt=sub a", "Bulk out/Shelf/a.txt=top a", "Bulk out/Shelf/[1]a.txt=top a"), entries);
        // Serving the download deletes the file and removes the session entry.
        assertFalse(new File(file).exists());
        assertNull(app.session("alice").getAttribute(id));
    }

    @Test
    public void bulkDownloadOfNothingEmptyOrCancelled() throws Exception {
        Long bare = folder(app, "Bulk empty", "Bare");
        // Selecting nothing goes to the error page.
        assertEquals("/WEB-INF/jsp/error.jsp", app.post("bob", SELECT, "forwardType", "fol", "forwardId", bare.toString()).view());

        String empty = (String) app.post("bob", SELECT, "cb.folder", bare.toString(), "forwardType", "fol", "forwardId", bare.toString()).attr("downloadId");
        // The check returns the wait view because the session entry is already gone; the error
        // message left in the session explains why.
        assertEquals(WAIT, check("bob", empty, "fol", bare).view());
        assertNull(app.session("bob").getAttribute(empty));
        assertEquals("There are no files to download.", app.session("bob").getAttribute(BulkDownloader.KEY_KM_DOWNLOAD_ERROR_MSG));

        upload(bare, zip("b.txt", "b"), "b.zip");
        DownloadProperties props;
        // Holding the engine keeps the download's thread from reading anything until it has been cancelled.
        synchronized (Engine.class) {
            String id = (String) app.post("bob", SELECT, "cb.folder", bare.toString(), "forwardType", "fol", "forwardId", bare.toString()).attr("downloadId");
            props = (DownloadProperties) app.session("bob").getAttribute(id);
            WebApp.Call cancel = app.get("bob", "/knowledge/CheckDownload.do?downloadId=" + id + "&cancel=true&forwardType=fol&forwardId=" + bare);
            assertEquals("/WEB-INF/jsp/folder.jsp", cancel.view());
        }
        // Waits up to 10 seconds for the worker to stop once the lock is released.
        for (long end = System.currentTimeMillis() + 10000; props.isBulkDownloadWorking() && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        assertFalse(props.isBulkDownloadWorking());
        assertTrue(props.isBulkDownloadCancelled());
        // A cancelled download leaves no file on disk.
        assertFalse(new File(props.getFilePath()).exists());
    }

    @Test
    public void aDownloadIsDoneOnlyOnceItsZipIsWhole() throws Exception {
        Long shelf = folder(app, "Bulk whole", "Whole");
        upload(shelf, zip("w.txt", "whole"), "w.zip");
        app.get("alice", "/knowledge/PopulateKnowledgeRoot.do");
        List<String> seen = new ArrayList<>();
        // Records the first entry name at the moment the download is marked no longer working, so
        // it sees the file just as a poller would at completion; an unreadable zip records the
        // exception text instead.
        DownloadProperties props = new DownloadProperties() {
            @Override
            public void setBulkDownloadWorking(boolean working) {
                // seen.isEmpty limits this to the first change to false.
                if (!working && seen.isEmpty()) {
                    try (ZipFile zip = new ZipFile(getFilePath())) {
                        seen.add(zip.entries().nextElement().getName());
                    } catch (IOException e) {
                        seen.add(e.toString());
                    }
                }
                super.setBulkDownloadWorking(working);
            }
        };
        CheckBoxBean cb = new CheckBoxBean();
        cb.setDocument(new Long[] {child(shelf, "w")});
        // run() executes on the test thread, so the download has finished before the checks below.
        new BulkDownloader(cb, new BulkDlBean(), null, app.session("alice"), "alice", props).run();
        // Deleting the file cleans up and also proves it was left in place.
        assertTrue(new File(props.getFilePath()).delete());
        // A single readable entry name shows the zip was whole when it was marked done.
        assertEquals(Collections.singletonList("Bulk whole/Whole/w.txt"), seen);
    }
}
