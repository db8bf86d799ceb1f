/*
 * Tests for document versions, check-out and unlock, document and folder properties, the actions
 * that turn an id into another form, and the grid data classes. The fixtures come from the static
 * helpers of CommunitiesAndKnowledgeCentersTest. Each test builds a knowledge center, a folder and
 * documents, posts to an action as a named user, and then checks the view, the forward path, the
 * errors and the state read back through Engine. The private document helper gives every document
 * two versions, and listed scans a grid's HTML rows to tell whether a name appears beside a given
 * id.
 */
package com.torneno.km;

import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.community;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.doc;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.folder;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.kc;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.knowledgeCenter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.km.forms.ContentPropertiesForm;
import com.torneno.km.forms.GenericForm;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;

import java.sql.Timestamp;
import java.util.Collections;

import org.junit.Test;

/** Document and folder operations, id conversions and lookup grids, through the app. */
public class DocumentOperationsTest {

    private static final String VERSIONS = "/knowledge/ViewDocumentVersions.do";
    private static final String DOC_PROPS = "/knowledge/UpdateDocumentProperties.do";
    private static final String FOL_PROPS = "/knowledge/UpdateFolderProperties.do";
    /**
     * Query-string fragment starting with '&', appended right after a data class name in a grid
     * URL.
     */
    private static final String GRID_FORM = "&form=com.torneno.content.forms.GridResultsForm";
    /**
     * Ends with "query=" so the search term can be appended directly.
     */
    private static final String SEARCH_FORM = "&form=com.torneno.ac.forms.CollabSearchForm&query=";

    private final WebApp app = WebApp.get();

    public DocumentOperationsTest() throws Exception {
    }

    /** A document with two versions. */
    private Long document(Long folder, String name, String fileName) throws Exception {
        // Version 1 holds "one" and version 2 holds the 4-byte "two!". Later tests rely on that
        // size, on "v2" as the description, and on "two!" as the latest content.
        Long doc = doc(app, folder, "one", fileName, name);
        // NewVersion takes indexed fields (files[0], names[0], descriptions[0]); this post sends
        // only the first slot.
        app.upload("admin", "/knowledge/NewVersion.do", "documentId", doc.toString(), "files[0]", "two!".getBytes(), fileName,
            "names[0]", name, "descriptions[0]", "v2");
        return doc;
    }

    private static Integer[] versions(Long doc) {
        // Collects the version ids in the order getVersions returns them, for example {1, 2} right
        // after the helper runs.
        return ((Document) Engine.get(doc)).getVersions().stream().map(Document::getVersionId).toArray(Integer[]::new);
    }

    /** Whether the grid (a data class in com.torneno.km.dataclasses and its parameters) lists name under id. */
    private boolean listed(String user, String grid, String name, Long id) throws Exception {
        // The grid is fetched with size=100 so that one page holds every row these tests create.
        String html = app.get(user, "/host/grid?size=100&data=com.torneno.km.dataclasses." + grid).response.getContentAsString();
        // Splitting on "<tr>" gives one string per row. The first row with an exact
        // "<td>name</td>" cell decides the answer by whether it also holds "<td>id</td>". If no
        // row holds the name, the result is false.
        for (String row : html.split("<tr>")) {
            if (row.contains("<td>" + name + "</td>")) {
                return row.contains("<td>" + id + "</td>");
            }
        }
        return false;
    }

    @Test
    public void viewDocumentVersionsShowsTheDocumentItsFoldersAndVersions() throws Exception {
        Long kc = kc(app, "Shelves");
        Long outer = folder(app, kc, null, "Outer shelf");
        Long inner = folder(app, kc, outer, "Inner shelf");
        Long doc = document(inner, "Ledger", "ledger.txt");
        WebApp.Call call = app.get("alice", VERSIONS + "?id=" + doc);
        assertEquals("/WEB-INF/jsp/document.jsp", call.view());
        assertEquals("Ledger", ((com.torneno.ac.beans.CollaborationDocument) call.attr("doc")).getName());
        Object[] parents = (Object[]) call.attr("parentFolders");
        // parentFolders runs from the outermost folder inward, so index 0 is "Outer shelf" and
        // index 1 is "Inner shelf".
        assertEquals("Outer shelf/Inner shelf", ((Folder) parents[0]).getName() + "/" + ((Folder) parents[1]).getName());
        // The versions grid is given the document id as its parameter.
        assertEquals(doc, ((GridResultsForm) call.attr("gridResultsForm")).getParam());
        String grid = app.get("alice", "/host/grid?data=com.torneno.km.dataclasses.DocumentVersionsData&form=com.torneno.ac.asi.GridResultsForm&param=" + doc)
            .response.getContentAsString();
        // Both versions must appear as rows, with these exact adjacent cell pairs.
        assertTrue(grid, grid.contains("Total: 2") && grid.contains("<td>3</td><td>1</td>") && grid.contains("<td>4</td><td>2</td>"));
    }

    @Test
    public void deleteDocumentVersions() throws Exception {
        Long folder = folder(app, kc(app, "Pruned"), null, "Cuttings");
        Long doc = document(folder, "Draft", "draft.txt");
        // In this action cb.document carries a version number, not a document id, and forwardId
        // names the document.
        String[] v1 = {"forwardId", doc.toString(), "cb.document", "1"};
        WebApp.Call refused = app.post("bob", "/knowledge/DeleteDocumentVersion.do", v1);
        // The refused delete leaves both versions in place.
        assertEquals(Collections.singletonList("error.delete.permissions"), refused.errors());
        assertEquals("/WEB-INF/jsp/error.jsp", refused.view());
        assertArrayEquals(new Integer[] {1, 2}, versions(doc));

        WebApp.Call one = app.post("admin", "/knowledge/DeleteDocumentVersion.do", v1);
        // path index 1 is the action the delete forwarded to, here the versions page of the same
        // document.
        assertEquals(VERSIONS, one.path.get(1));
        assertEquals("/WEB-INF/jsp/document.jsp", one.view());
        assertArrayEquals(new Integer[] {2}, versions(doc));
        // After version 1 is removed, GetDocument serves the remaining version's content.
        assertEquals("two!", app.get("admin", "/knowledge/GetDocument.do?id=" + doc).response.getContentAsString());

        // Deleting the last remaining version deactivates the whole document and forwards to its
        // folder, which then has no children.
        WebApp.Call all = app.post("admin", "/knowledge/DeleteDocumentVersion.do", "forwardId", doc.toString(), "cb.document", "2");
        assertEquals("/WEB-INF/jsp/folder.jsp", all.view());
        assertEquals(folder, all.attr("id"));
        assertFalse(Engine.get(doc).isActive());
        assertTrue(Engine.children(folder).isEmpty());
    }

    @Test
    public void checkOutLocksAndUnlockReleases() throws Exception {
        Long doc = document(folder(app, kc(app, "Locks"), null, "Vault"), "Key", "key.txt");
        WebApp.Call out = app.post("bob", "/knowledge/DocumentCheckout.do", "cb.document", doc.toString(), "forwardId", doc.toString());
        assertEquals(Collections.singletonList("error.unlock.document.permissions"), out.errors());
        // The unknown id 987654 in the same post does not stop the known document from being
        // locked by admin.
        out = app.post("admin", "/knowledge/DocumentCheckout.do", "cb.document", doc.toString(), "cb.document", "987654", "forwardId", doc.toString());
        assertEquals("/WEB-INF/jsp/document.jsp", out.view());
        assertEquals(doc, out.attr("lockedDocId"));
        assertEquals("admin", Engine.get(doc).getLockedBy());
        assertEquals("admin", ((com.torneno.ac.beans.CollaborationDocument) out.attr("doc")).getLockedByUsername());

        // Unlock clears getLockedBy back to null and shows the document page again.
        WebApp.Call unlock = app.post("admin", "/knowledge/DocumentUnlock.do", "id", doc.toString());
        assertEquals("/WEB-INF/jsp/document.jsp", unlock.view());
        assertNull(Engine.get(doc).getLockedBy());

        // An unknown id gives the same "noexist" error on both check-out and unlock.
        for (String action : new String[] {"DocumentCheckout.do?cb.document=987654", "DocumentUnlock.do?id=987654"}) {
            WebApp.Call unknown = app.post("admin", "/knowledge/" + action);
            assertEquals(Collections.singletonList("error.unlock.document.noexist"), unknown.errors());
            assertEquals("/WEB-INF/jsp/error.jsp", unknown.view());
        }
    }

    @Test
    public void updateDocumentProperties() throws Exception {
        Long folder = folder(app, kc(app, "Labels"), null, "Labelled");
        Long doc = document(folder, "Label", "label.txt");
        // The document is checked out first so that the properties form reports admin in lockedBy.
        app.post("admin", "/knowledge/DocumentCheckout.do", "cb.document", doc.toString());
        WebApp.Call prepare = app.post("admin", DOC_PROPS, "prepare", "true", "documentId", doc.toString());
        assertEquals("/WEB-INF/jsp/documentProperties.jsp", prepare.view());
        ContentPropertiesForm form = (ContentPropertiesForm) prepare.attr("contentPropertiesForm");
        // The form values are the name, the description of version 2, a size of 4 bytes for
        // "two!", two versions, and the lock holder.
        assertEquals("Label/v2/4/2/admin", form.getName() + "/" + form.getDescription() + "/" + form.getSize() + "/" + form.getNumberOfVersions()
            + "/" + form.getLockedBy());
        assertEquals(folder, form.getForwardId());
        assertTrue(form.getCanModify());
        assertFalse(((ContentPropertiesForm) app.post("bob", DOC_PROPS, "prepare", "true", "documentId", doc.toString())
            .attr("contentPropertiesForm")).getCanModify());

        // After a save, forwardId sends the user to the folder view, and the folder grid lists the
        // new name beside the same id.
        WebApp.Call main = app.post("admin", DOC_PROPS, "documentId", doc.toString(), "forwardId", folder.toString(), "name", "Relabelled", "description", "new");
        assertEquals("/WEB-INF/jsp/folder.jsp", main.view());
        assertEquals("Relabelled/new", Engine.get(doc).getName() + "/" + Engine.get(doc).getDescription());
        assertTrue(listed("admin", "FolderContentsData&form=com.torneno.ac.asi.GridResultsForm&param=" + folder, "Relabelled", doc));

        Timestamp updated = Engine.get(doc).getUpdatedTimestamp();
        // Pausing 5 ms means a save that did write would leave a later timestamp.
        Thread.sleep(5);
        // Posting the same name and description again stores nothing: the updated timestamp stays
        // the same and the properties page is shown again.
        WebApp.Call same = app.post("admin", DOC_PROPS, "documentId", doc.toString(), "forwardId", folder.toString(), "name", "Relabelled", "description", "new");
        assertEquals("/WEB-INF/jsp/documentProperties.jsp", same.view());
        assertEquals(updated, Engine.get(doc).getUpdatedTimestamp());

        // A name containing '|' is rejected, and the stored name stays the same.
        WebApp.Call bad = app.post("admin", DOC_PROPS, "documentId", doc.toString(), "forwardId", folder.toString(), "name", "a|b", "description", "x");
        assertEquals(Collections.singletonList("error.new.document.invalidName"), bad.errors());
        assertEquals("/WEB-INF/jsp/documentProperties.jsp", bad.view());
        assertEquals("Relabelled", Engine.get(doc).getName());

        // After the stored name is set to this "##!" form, the form's canModify comes back false
        // even for admin.
        Engine.get(doc).setName("##!label.key");
        assertFalse(((ContentPropertiesForm) app.post("admin", DOC_PROPS, "prepare", "true", "documentId", doc.toString())
            .attr("contentPropertiesForm")).getCanModify());
    }

    @Test
    public void updateFolderProperties() throws Exception {
        Long folder = folder(app, kc(app, "Renamed"), null, "Before");
        WebApp.Call prepare = app.post("admin", FOL_PROPS, "prepare", "true", "folderId", folder.toString(), "forwardUrl", "/knowledge/PopulateKnowledgeRoot.do");
        assertEquals("/WEB-INF/jsp/folderProperties.jsp", prepare.view());
        ContentPropertiesForm form = (ContentPropertiesForm) prepare.attr("contentPropertiesForm");
        assertEquals("Before", form.getName());
        // The parent name of a top-level folder is its knowledge center's name, "Renamed".
        assertEquals("Renamed", form.getParentName());
        assertTrue(form.getCanModify());
        assertEquals("/knowledge/PopulateKnowledgeRoot.do", prepare.attr("forwardUrl"));
        assertFalse(((ContentPropertiesForm) app.post("bob", FOL_PROPS, "prepare", "true", "folderId", folder.toString())
            .attr("contentPropertiesForm")).getCanModify());

        String id = folder.toString();
        // With an empty forwardUrl, the save falls back to the folder page named by forwardId.
        WebApp.Call main = app.post("admin", FOL_PROPS, "folderId", id, "forwardId", id, "name", "After", "forwardUrl", "");
        assertEquals("/WEB-INF/jsp/folder.jsp", main.view());
        assertEquals("After", Engine.get(folder).getName());
        // A forwardUrl naming a knowledge action is followed, so the view is home.jsp.
        assertEquals("/WEB-INF/jsp/home.jsp", app.post("admin", FOL_PROPS, "folderId", id, "forwardId", id, "name", "Home",
            "forwardUrl", "/knowledge/PopulateKnowledgeRoot.do").view());
        assertEquals("Home", Engine.get(folder).getName());
        // A direct JSP path, a path that climbs with "..", and an external URL are not followed;
        // each one ends on folder.jsp.
        for (String url : new String[] {"/WEB-INF/jsp/home.jsp", "/a/../WEB-INF/jsp/home.jsp", "http://elsewhere/x"}) {
            assertEquals(url, "/WEB-INF/jsp/folder.jsp", app.post("admin", FOL_PROPS, "folderId", id, "forwardId", id, "name", "Home", "forwardUrl", url).view());
        }
    }

    @Test
    public void idConversionsHandTheIdOn() throws Exception {
        Long comm = community(app, ContentConstants.COMMUNITY_ROOT, "Converted home");
        Long kc = knowledgeCenter(app, "admin", comm, "Converted");
        Long folder = folder(app, kc, null, "Converted folder");
        // Each row holds the action and query, the view it must reach, and the contentType it
        // exposes.
        String[][] ok = {{"ConvertCommunityToContentId.do?id=" + comm, "/WEB-INF/jsp/community.jsp", "16"},
            {"ConvertKcToContentId.do?id=" + kc, "/WEB-INF/jsp/kc.jsp", "12"}, {"ConvertFolderToContentId.do?forwardId=" + folder, "/WEB-INF/jsp/folder.jsp", "2"}};
        for (String[] c : ok) {
            WebApp.Call call = app.get("alice", "/knowledge/" + c[0]);
            assertEquals(c[1], call.view());
            // The exposed id must equal the text after '=' in the query, for example the folder id
            // taken from "forwardId=…".
            assertEquals(c[0].substring(c[0].indexOf('=') + 1), call.attr("id").toString());
            assertEquals(Integer.valueOf(c[2]), call.attr("contentType"));
        }
        WebApp.Call toFolder = app.post("admin", "/knowledge/ConvertContentToFolderId.do", "id", folder.toString());
        assertEquals("/WEB-INF/jsp/bulkUpload.jsp", toFolder.view());
        assertEquals(folder, toFolder.attr("folderId"));
        // The ids are copied into the kmGenericForm checkbox arrays and forwardId before the
        // request forwards to Download.do.
        WebApp.Call toCheckbox = app.post("admin", "/knowledge/ConvertContentToCheckboxId.do", "cb.folder", folder.toString(), "cb.kc", kc.toString(),
            "forwardType", "fol", "forwardId", folder.toString());
        assertEquals("/knowledge/Download.do", toCheckbox.path.get(1));
        GenericForm form = (GenericForm) toCheckbox.attr("kmGenericForm");
        assertArrayEquals(new Long[] {folder, kc, folder}, new Long[] {form.getCb().getFolder()[0], form.getCb().getKc()[0], form.getForwardId()});

        // Each entry passes an id of the wrong kind or leaves the id out, and each must stop at
        // the error view.
        String[] wrong = {"ConvertCommunityToContentId.do?id=" + kc, "ConvertCommunityToContentId.do", "ConvertKcToContentId.do?id=" + folder,
            "ConvertKcToContentId.do", "ConvertFolderToContentId.do?id=" + kc, "ConvertFolderToContentId.do", "ConvertContentToFolderId.do?id=" + kc,
            "ConvertContentToFolderId.do", "ConvertContentToCheckboxId.do?cb.folder=" + kc, "ConvertContentToCheckboxId.do?forwardType=kc&forwardId=" + folder};
        for (String w : wrong) {
            WebApp.Call call = app.post("admin", "/knowledge/" + w);
            assertEquals(w, "/WEB-INF/jsp/error.jsp", call.view());
            // A path of size 1 shows that the request never forwarded past the conversion action.
            assertEquals(w, 1, call.path.size());
        }
    }

    @Test
    public void folderAndPickerSearchGrids() throws Exception {
        Long kc = kc(app, "Quokka land");
        Long folder = folder(app, kc, null, "Quokka folder");
        Long txt = document(folder, "Quokka notes", "n.txt");
        Long pdf = document(folder, "Quokka paper", "p.pdf");
        assertTrue(listed("alice", "FindFolderData" + SEARCH_FORM + "quokka", "Quokka folder", folder));
        // FindFolderData lists folders only, so the matching document is absent.
        assertFalse(listed("alice", "FindFolderData" + SEARCH_FORM + "quokka", "Quokka notes", txt));
        String picker = "FolderContentPickerSearchData" + SEARCH_FORM + "quokka";
        assertTrue(listed("alice", picker, "Quokka folder", folder) && listed("alice", picker, "Quokka notes", txt) && listed("alice", picker, "Quokka paper", pdf));
        String html = app.get("alice", "/host/grid?size=100&data=com.torneno.km.dataclasses." + picker).response.getContentAsString();
        // The picker lists the folder before the documents.
        assertTrue(html.indexOf("Quokka folder") < html.indexOf("Quokka notes"));
        // With extensions=pdf the picker keeps only the .pdf document.
        assertTrue(listed("alice", picker + "&extensions=pdf", "Quokka paper", pdf));
        assertFalse(listed("alice", picker + "&extensions=pdf", "Quokka notes", txt));
    }

    @Test
    public void personalAndTeamsGrids() throws Exception {
        Long own = knowledgeCenter(app, "carol", ContentConstants.KNOWLEDGE_ROOT, "Carol nest");
        Long team = knowledgeCenter(app, "bob", ContentConstants.KNOWLEDGE_ROOT, "Bob team");
        Long other = knowledgeCenter(app, "admin", ContentConstants.KNOWLEDGE_ROOT, "Admin den");
        // bob grants carol the readers role on his center, so it appears in carol's grids next to
        // her own center. admin's center, which carol was not given, does not appear.
        app.post("bob", "/knowledge/UpdateContentSecurity.do", "contentId", team.toString(), "objectId", team.toString(), "securityType", "knowledgeCenterSecurity",
            "updates", "[{\"type\":\"users\",\"id\":\"carol\",\"role\":\"readers\"}]");
        // Three variants of the grid: the new data class, the old one with a parameter, and the
        // old one with a browse form. Each must list the same centers.
        for (String grid : new String[] {"PersonalAndTeamsData" + GRID_FORM, "PersonalAndTeamsDataOld" + GRID_FORM + "&param=" + own,
            "PersonalAndTeamsDataOld&form=com.torneno.asi.components.browse.BrowseForm"}) {
            assertTrue(grid, listed("carol", grid, "Carol nest", own) && listed("carol", grid, "Bob team", team));
            assertFalse(grid, listed("carol", grid, "Admin den", other));
        }
    }

    @Test
    public void oldGridsListChildrenOfTheContainerTheOldIdNames() throws Exception {
        Long comm = community(app, ContentConstants.COMMUNITY_ROOT, "Wombat home");
        Long kc = knowledgeCenter(app, "admin", comm, "Wombat center");
        Long folder = folder(app, kc, null, "Wombat burrow");
        Long sub = folder(app, kc, folder, "Wombat den");
        Long doc = document(folder, "Wombat map", "m.txt");
        // The top-level communities grid takes param=0.
        assertTrue(listed("alice", "ToplevelCommunitiesDataOld" + GRID_FORM + "&param=0", "Wombat home", comm));
        assertTrue(listed("alice", "CommunityChildrenDataOld" + GRID_FORM + "&param=" + comm, "Wombat center", kc));
        assertTrue(listed("alice", "KnowledgeCenterChildrenDataOld" + GRID_FORM + "&param=" + kc, "Wombat burrow", folder));
        assertTrue(listed("alice", "FolderChildrenDataOld" + GRID_FORM + "&param=" + folder, "Wombat den", sub));
        assertTrue(listed("alice", "FolderChildrenDataOld" + GRID_FORM + "&param=" + folder, "Wombat map", doc));
        assertTrue(listed("alice", "SearchKnowledgeDataOld" + GRID_FORM + "&query=wombat", "Wombat map", doc));
        // The two-word query must not list the sub-folder "Wombat den".
        assertFalse(listed("alice", "SearchKnowledgeDataOld" + GRID_FORM + "&query=wombat map", "Wombat den", sub));
    }
}
