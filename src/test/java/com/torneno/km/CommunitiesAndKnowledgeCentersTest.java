/*
 * Tests that drive the knowledge-management actions through the WebApp harness as a named user, or
 * as nobody. Each test checks the forwarded JSP view, request attributes, error codes and the
 * stored content that Engine reads back. The static helpers build fixtures in a fixed chain: a
 * community, then a knowledge center in it, then folders, then uploaded documents. Each helper
 * returns the new id, and the next helper takes that id as its parent. DocumentOperationsTest
 * imports the same helpers statically. Each test names its fixtures differently, so lookups by
 * name among children or in search grids find only that test's objects.
 */
package com.torneno.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.km.forms.CreateCommunityForm;
import com.torneno.km.forms.ContentPropertiesForm;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.personalization.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** Sign-in, the knowledge root, search, communities and knowledge centers, through the app. */
public class CommunitiesAndKnowledgeCentersTest {

    /**
     * Harness every test calls with a user name and a path; the Call it returns exposes the view,
     * errors, attributes, the forward path list and the mock response.
     */
    private final WebApp app = WebApp.get();

    public CommunitiesAndKnowledgeCentersTest() throws Exception {
    }

    /**
     * Posts CreateCommunity as admin and asserts the action reported no errors before returning
     * the "id" attribute. The description is "about " + name, which updatesCommunityProperties
     * reads back as "about Before". The parent must be non-null because it is turned into a
     * string.
     */
    static Long community(WebApp app, Long parent, String name) throws Exception {
        WebApp.Call call = app.post("admin", "/knowledge/CreateCommunity.do", "parentCommunityId", parent.toString(), "name", name, "description", "about " + name);
        assertEquals(Collections.emptyList(), call.errors());
        return (Long) call.attr("id");
    }

    /**
     * Creates a knowledge center as the given user, adding one "securitySettings" field per
     * setting, asserts no errors, and returns the "id" attribute.
     */
    static Long knowledgeCenter(WebApp app, String user, Long parent, String name, String... settings) throws Exception {
        // Field names and values alternate: six fixed entries come first, then one name/value pair
        // per setting. For example, three settings give an array of 12, and the settings fill
        // indexes 6 to 11.
        String[] fields = new String[6 + 2 * settings.length];
        System.arraycopy(new String[] {"communityId", parent.toString(), "kcName", name, "description", "about " + name}, 0, fields, 0, 6);
        for (int i = 0; i < settings.length; i++) {
            fields[6 + 2 * i] = "securitySettings";
            fields[7 + 2 * i] = settings[i];
        }
        WebApp.Call call = app.post(user, "/knowledge/CreateKnowledgeCenter.do", fields);
        assertEquals(Collections.emptyList(), call.errors());
        return (Long) call.attr("id");
    }

    /** A new knowledge center of admin in a new community named name + " home". */
    static Long kc(WebApp app, String name, String... settings) throws Exception {
        // Every call makes a fresh community as well as the center, so two kc calls with the same
        // name give two separate containers.
        return knowledgeCenter(app, "admin", community(app, ContentConstants.COMMUNITY_ROOT, name + " home"), name, settings);
    }

    /** Admin's NewFolder post: a folder in the knowledge center, inside the parent folder if any. */
    static WebApp.Call newFolder(WebApp app, Long kc, Long parent, String name) throws Exception {
        // With no parent folder the field is sent as an empty string, so the folder goes directly
        // under the knowledge center.
        return app.post("admin", "/knowledge/NewFolder.do", "knowledgeCenterId", kc.toString(), "parentFolderId", parent == null ? "" : parent.toString(),
            "folderName", name, "searchable", "true");
    }

    /** A new folder (through NewFolder) in the knowledge center, inside the parent folder if any. */
    static Long folder(WebApp app, Long kc, Long parent, String name) throws Exception {
        // The Call is discarded, so an error from NewFolder shows up only as a null id from the
        // lookup that follows.
        newFolder(app, kc, parent, name);
        // The new folder is found by name among the children of the parent folder, or of the
        // knowledge center when there is no parent.
        return child(parent == null ? kc : parent, name);
    }

    /** A new folder directly under a new knowledge center. */
    static Long folder(WebApp app, String kc, String name) throws Exception {
        return folder(app, kc(app, kc), null, name);
    }

    /**
     * Returns the id of the first child whose name equals name exactly, which is case-sensitive.
     * Returns null when no child matches, and the first match when names repeat.
     */
    static Long child(Long parent, String name) {
        for (Content c : Engine.children(parent)) {
            if (c.getName().equals(name)) {
                return c.getId();
            }
        }
        return null;
    }

    /** Admin's UploadDocument of text as fileName, named name; the document's id. */
    static Long doc(WebApp app, Long folder, String text, String fileName, String name) throws Exception {
        // The file bytes come from text.getBytes(), which uses the platform default charset. The
        // returned id is read from the upload Call's "id" attribute.
        return (Long) app.upload("admin", "/knowledge/UploadDocument.do", "folderId", folder.toString(), "browseId", "b",
            "file", text.getBytes(), fileName, "name", name, "description", "about " + name).attr("id");
    }

    static String text(Long doc) throws Exception {
        // Reads the stored file at the document's internal filename and decodes it as UTF-8.
        return new String(Files.readAllBytes(new File(((Document) Engine.get(doc)).getInternalFilename()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void signedInUsersReachActionsAndNobodyElseDoes() throws Exception {
        // A null user means the request carries no signed-in session.
        WebApp.Call nobody = app.get(null, "/knowledge/PopulateKnowledgeRoot.do");
        // Unauthenticated requests are redirected to sign-in before the action runs, so no "id"
        // attribute is set.
        assertEquals("/signin", nobody.response.getRedirectedUrl());
        assertNull(nobody.attr("id"));

        assertEquals("/WEB-INF/jsp/home.jsp", app.get("admin", "/knowledge/PopulateKnowledgeRoot.do").view());
        // Sign-in puts a User under the session attribute "upfs"; admin is marked as a document
        // admin and alice is not.
        assertTrue(((User) app.session("admin").getAttribute("upfs")).isDocAdmin());
        assertEquals("/WEB-INF/jsp/home.jsp", app.get("alice", "/knowledge/PopulateKnowledgeRoot.do").view());
        assertFalse(((User) app.session("alice").getAttribute("upfs")).isDocAdmin());
    }

    @Test
    public void knowledgeRootComesFromKnowledgeConfig() throws Exception {
        WebApp.Call call = app.get("alice", "/knowledge/PopulateKnowledgeRoot.do");
        assertEquals("/WEB-INF/jsp/home.jsp", call.view());
        KnowledgeConfig config = (KnowledgeConfig) ConfigObjectRepository.getConfigObject(KnowledgeConfig.class);
        // The root id the action exposes must match both the KnowledgeConfig value and the
        // ContentConstants constant.
        assertEquals(config.getKnowledgeRootId(), call.attr("id"));
        assertEquals(ContentConstants.KNOWLEDGE_ROOT, call.attr("id"));
    }

    @Test
    public void searchOpensAnIdOnItsOwnPageOrListsWhatMatches() throws Exception {
        Long kc = kc(app, "Searchable Zeppelin");
        Long folder = folder(app, kc, null, "Zeppelin shelf");
        Long doc = doc(app, folder, "x", "z.txt", "Zeppelin paper");
        community(app, ContentConstants.COMMUNITY_ROOT, "Other Blimp");

        // Each row holds an id, the action SearchContent must forward to, and the JSP base name of
        // the view. The first id is the community that kc() created as the center's parent.
        Object[][] opened = {{Engine.get(kc).getParent(), "ConvertCommunityToContentId", "community"}, {kc, "ConvertKcToContentId", "kc"},
            {folder, "ConvertFolderToContentId", "folder"}, {doc, "ViewDocumentVersions", "document"}};
        for (Object[] o : opened) {
            WebApp.Call byId = app.get("alice", "/knowledge/SearchContent.do?id=" + o[0]);
            // path lists the actions the request passed through; the message prints it when the
            // forward is missing.
            assertTrue(byId.path.toString(), byId.path.contains("/knowledge/" + o[1] + ".do"));
            assertEquals("/WEB-INF/jsp/" + o[2] + ".jsp", byId.view());
        }
        // A numeric id that names no content yields KM_INVALID_CONTENT instead of a forward.
        assertEquals(Collections.singletonList("errorcode.KM_INVALID_CONTENT"), app.get("alice", "/knowledge/SearchContent.do?id=987654").errors());
        // Turning off role inheritance on the document leaves alice without access, so searching
        // its id returns the privileges error.
        Engine.get(doc).getRoleMap().setInherit(false);
        WebApp.Call refused = app.get("alice", "/knowledge/SearchContent.do?id=" + doc);
        assertEquals("/WEB-INF/jsp/error.jsp", refused.view());
        assertEquals(Collections.singletonList("errorcode.KM_INSUFFICIENT_USER_PRIVILEGES"), refused.errors());

        // A value that is not a number is treated as a text query and exposed as the "query"
        // attribute.
        WebApp.Call byText = app.get("alice", "/knowledge/SearchContent.do?id=zeppelin");
        assertEquals("zeppelin", byText.attr("query"));
        // The lowercase query must list "Searchable Zeppelin", so matching ignores case; "Other
        // Blimp" is the control that must not appear.
        String grid = app.get("alice", "/host/grid?data=com.torneno.km.dataclasses.SearchKnowledgeData&form=com.torneno.content.forms.GridResultsForm&size=100&query=zeppelin")
            .response.getContentAsString();
        assertTrue(grid, grid.contains("Searchable Zeppelin"));
        assertFalse(grid, grid.contains("Other Blimp"));
    }

    @Test
    public void createsCommunitiesOneInsideTheOther() throws Exception {
        // With prepare=true the action only fills the form for the parent and renders
        // createCommunity.jsp without creating anything.
        WebApp.Call prepare = app.post("admin", "/knowledge/CreateCommunity.do", "prepare", "true", "parentCommunityId", ContentConstants.COMMUNITY_ROOT.toString());
        assertEquals("/WEB-INF/jsp/createCommunity.jsp", prepare.view());
        assertEquals("Communities", ((CreateCommunityForm) prepare.attr("createCommunityForm")).getParentCommunityName());

        WebApp.Call create = app.post("admin", "/knowledge/CreateCommunity.do", "parentCommunityId", ContentConstants.COMMUNITY_ROOT.toString(), "name", "Outer", "description", "d");
        assertEquals("/WEB-INF/jsp/community.jsp", create.view());
        Long outer = (Long) create.attr("id");
        Content stored = Engine.get(outer);
        assertEquals("Outer", stored.getName());
        assertEquals(Integer.valueOf(16), stored.getType());
        // Although the post names COMMUNITY_ROOT as parent, the stored parent is KNOWLEDGE_ROOT.
        assertEquals(ContentConstants.KNOWLEDGE_ROOT, stored.getParent());
        assertEquals(35, stored.getVisibility());
        // The mask 16 | 8 | 128 = 152 keeps only those three bits, so the check requires all three
        // to be set and allows any other bits.
        assertEquals(16 | 8 | 128, stored.getSecurity() & (16 | 8 | 128));

        // Preparing under the new community reports it as the parent name, and the inner community
        // is then stored under it.
        prepare = app.post("admin", "/knowledge/CreateCommunity.do", "prepare", "true", "parentCommunityId", outer.toString());
        assertEquals("Outer", ((CreateCommunityForm) prepare.attr("createCommunityForm")).getParentCommunityName());
        Long inner = community(app, outer, "Inner");
        assertEquals(outer, Engine.get(inner).getParent());
    }

    @Test
    public void communityParentErrors() throws Exception {
        Long top = community(app, ContentConstants.COMMUNITY_ROOT, "Guarded");
        // bob lacks rights on the community even for the prepare step, so the error view is shown.
        WebApp.Call refused = app.post("bob", "/knowledge/CreateCommunity.do", "prepare", "true", "parentCommunityId", top.toString());
        assertEquals(Collections.singletonList("errorcode.CREATE_COMMUNITY_INSUFFICIENT_PRIVILEGES"), refused.errors());
        assertEquals("/WEB-INF/jsp/error.jsp", refused.view());

        // An unknown parent id is rejected with the same error code in the prepare step and in the
        // create step.
        WebApp.Call unknown = app.post("admin", "/knowledge/CreateCommunity.do", "prepare", "true", "parentCommunityId", "987654");
        assertEquals(Collections.singletonList("errorcode.CREATE_COMMUNITY_INVALID_PARENT"), unknown.errors());
        unknown = app.post("admin", "/knowledge/CreateCommunity.do", "parentCommunityId", "987654", "name", "Orphan");
        assertEquals(Collections.singletonList("errorcode.CREATE_COMMUNITY_INVALID_PARENT"), unknown.errors());
    }

    @Test
    public void updatesCommunityProperties() throws Exception {
        Long id = community(app, ContentConstants.COMMUNITY_ROOT, "Before");
        // Prepare loads the stored name, description and parent into the form, and canEdit
        // reflects the requesting user.
        WebApp.Call prepare = app.post("admin", "/knowledge/CommunityUpdateProperties.do", "prepare", "true", "communityId", id.toString());
        CreateCommunityForm form = (CreateCommunityForm) prepare.attr("createCommunityForm");
        assertEquals("Before", form.getName());
        assertEquals("about Before", form.getDescription());
        assertEquals(ContentConstants.KNOWLEDGE_ROOT, form.getParentCommunityId());
        assertTrue(form.isCanEdit());
        assertFalse(((CreateCommunityForm) app.post("bob", "/knowledge/CommunityUpdateProperties.do", "prepare", "true", "communityId", id.toString())
            .attr("createCommunityForm")).isCanEdit());

        // The forwardId decides which page follows the save; here it is the community itself, so
        // community.jsp is shown.
        WebApp.Call main = app.post("admin", "/knowledge/CommunityUpdateProperties.do", "communityId", id.toString(), "forwardId", id.toString(), "name", "After", "description", "new");
        assertEquals("/WEB-INF/jsp/community.jsp", main.view());
        assertEquals("After", Engine.get(id).getName());

        // An unknown communityId in the prepare step yields the invalid-community error code.
        WebApp.Call unknown = app.post("admin", "/knowledge/CommunityUpdateProperties.do", "prepare", "true", "communityId", "987654");
        assertEquals(Collections.singletonList("errorcode.VIEW_COMMUNITY_PROPS_INVALID_COMMUNITY"), unknown.errors());
    }

    @Test
    public void createsPersonalAndCommunityKnowledgeCenters() throws Exception {
        // Preparing under KNOWLEDGE_ROOT names the target "Personal Knowledge Centers", so the
        // center made there is personal, with type 4.
        WebApp.Call prepare = app.post("alice", "/knowledge/CreateKnowledgeCenter.do", "prepare", "true", "id", ContentConstants.KNOWLEDGE_ROOT.toString());
        assertEquals("/WEB-INF/jsp/createKc.jsp", prepare.view());
        assertEquals("Personal Knowledge Centers", prepare.attr("communityName"));

        WebApp.Call create = app.post("alice", "/knowledge/CreateKnowledgeCenter.do", "communityId", ContentConstants.KNOWLEDGE_ROOT.toString(), "kcName", "Alice's", "description", "mine");
        Long personal = (Long) create.attr("id");
        assertEquals("/WEB-INF/jsp/kc.jsp", create.view());
        assertEquals(Integer.valueOf(4), Engine.get(personal).getType());
        // Creating a center also adds it to the creator's favorites, and RemoveFromFav with
        // cb.folder takes it off again.
        assertTrue(FavoritesAndSharingTest.isFavorite(app, "alice", personal));
        app.post("alice", "/knowledge/RemoveFromFav.do", "cb.folder", personal.toString());
        assertFalse(FavoritesAndSharingTest.isFavorite(app, "alice", personal));

        Long community = community(app, ContentConstants.COMMUNITY_ROOT, "Has centers");
        assertEquals("Has centers", app.post("admin", "/knowledge/CreateKnowledgeCenter.do", "prepare", "true", "id", community.toString()).attr("communityName"));
        Long open = knowledgeCenter(app, "admin", community, "Open");
        // Each named setting turns into one flag. "hideKcFromResults" makes the center not
        // searchable, while a center with no settings is searchable and needs no approvals.
        Long closed = knowledgeCenter(app, "admin", community, "Closed", "requiresAccessApproval", "hideKcFromResults", "requiresChangesApproval");
        KnowledgeCenter o = (KnowledgeCenter) Engine.get(open);
        KnowledgeCenter c = (KnowledgeCenter) Engine.get(closed);
        assertEquals(Integer.valueOf(8), o.getType());
        assertEquals(community, c.getParent());
        assertFalse(o.isRequiresAccessApproval());
        assertTrue(o.isSearchable());
        assertFalse(o.getChangesRequireApproval());
        assertTrue(c.isRequiresAccessApproval());
        assertFalse(c.isSearchable());
        assertTrue(c.getChangesRequireApproval());
        assertTrue(FavoritesAndSharingTest.isFavorite(app, "admin", closed));
    }

    @Test
    public void knowledgeCenterPropertiesShowAndChange() throws Exception {
        Long community = community(app, ContentConstants.COMMUNITY_ROOT, "Props");
        Long kc = knowledgeCenter(app, "admin", community, "Center");
        WebApp.Call prepare = app.post("admin", "/knowledge/KnowledgeCenterProperties.do", "prepare", "true", "kcId", kc.toString());
        assertEquals("/WEB-INF/jsp/kcProperties.jsp", prepare.view());
        ContentPropertiesForm form = (ContentPropertiesForm) prepare.attr("contentPropertiesForm");
        assertEquals("Center", form.getName());
        assertEquals("about Center", form.getDescription());
        // An empty center reports zero files and zero size in this exact text.
        assertEquals("0 Files, 0.00 KB", form.getKcContents());
        assertEquals("Ada Admin", form.getCreatorDisplayName());
        assertTrue(form.getCanModify());

        // newCreator moves the center's creator to carol, and the external forwardUrl does not
        // change the view, which is kc.jsp from forwardId.
        WebApp.Call main = app.post("admin", "/knowledge/KnowledgeCenterProperties.do", "kcId", kc.toString(), "forwardId", kc.toString(),
            "name", "Renamed", "description", "d", "newCreator", "carol", "forwardUrl", "http://elsewhere/x");
        assertEquals("/WEB-INF/jsp/kc.jsp", main.view());
        assertEquals("Renamed", Engine.get(kc).getName());
        assertEquals("carol", Engine.get(kc).getCreator());

        // An unknown new creator fails the whole update: the error is reported and the name change
        // in the same post is not stored.
        WebApp.Call noOwner = app.post("admin", "/knowledge/KnowledgeCenterProperties.do", "kcId", kc.toString(), "name", "Half saved", "newCreator", "nobody");
        assertEquals(Collections.singletonList("errorcode.VIEW_KC_PROPS_UPDATE"), noOwner.errors());
        assertEquals("Renamed", Engine.get(kc).getName());

        // bob may not modify the center, so the update is refused and the stored name stays the
        // same.
        WebApp.Call refused = app.post("bob", "/knowledge/KnowledgeCenterProperties.do", "kcId", kc.toString(), "name", "Mine now");
        assertEquals(Collections.singletonList("errorcode.VIEW_KC_PROPS_UPDATE_PRIVILEGES"), refused.errors());
        assertEquals("Renamed", Engine.get(kc).getName());
    }
}
