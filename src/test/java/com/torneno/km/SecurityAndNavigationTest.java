package com.torneno.km;

import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.community;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.doc;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.folder;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.kc;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.knowledgeCenter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.portal.PortalNotificationService;
import com.torneno.suiteapi.portal.PortalNotificationService.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Content security, access requests, the navigation tree and the browse resolvers, through the app. */
public class SecurityAndNavigationTest {

    private static final String SECURITY = "/knowledge/UpdateContentSecurity.do";
    private static final String PENDING = "/knowledge/UpdatePendingAccessRequests.do";
    private static final String ASI = "com.torneno.km.asi.";

    private final WebApp app = WebApp.get();

    public SecurityAndNavigationTest() throws Exception {
    }

    /** The security page's post: role updates (JSON) and the checked boxes. */
    private WebApp.Call secure(String user, Long id, String type, String updates, String... checked) throws Exception {
        List<String> f = new ArrayList<>(List.of("contentId", id.toString(), "objectId", id.toString(), "securityType", type, "updates", updates));
        for (String box : checked) {
            f.add(box);
            f.add("true");
        }
        return app.post(user, SECURITY, f.toArray(new String[0]));
    }

    private static String user(String id, String role) {
        return "{\"type\":\"users\",\"id\":\"" + id + "\",\"role\":\"" + role + "\"}";
    }

    private String page(String user, String url) throws Exception {
        return app.get(user, url).response.getContentAsString();
    }

    private String tree(String user, String builder, Object node, String extra) throws Exception {
        return page(user, "/host/tree?builder=" + ASI + builder + "&node=" + node + extra);
    }

    private static Notification last(String user) {
        List<Notification> all = new PortalNotificationService(WebServiceContextFactory.getServiceContext(user)).getNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void securityPagePerKindAndUpdatesAKnowledgeCenter() throws Exception {
        Long kc = kc(app, "Guarded");
        Long top = Engine.get(kc).getParent();
        Long shelf = folder(app, kc, null, "Shelf");
        String[][] kinds = {{top.toString(), "communitySecurity", "community"}, {kc.toString(), "knowledgeCenterSecurity", "knowledge center"},
            {shelf.toString(), "folderSecurity", "knowledge folder"}};
        for (String[] k : kinds) {
            WebApp.Call prepare = app.post("admin", SECURITY, "prepare", "true", "contentId", k[0]);
            assertEquals("/WEB-INF/jsp/security.jsp", prepare.view());
            assertEquals(k[1], ((SecurityManagerForm) prepare.attr("securityManagerForm")).getSecurityType());
            assertEquals(k[2], prepare.attr("contentTypeName"));
        }
        assertArrayEquals(new boolean[] {false, false, false},
            (boolean[]) app.post("admin", SECURITY, "prepare", "true", "contentId", kc.toString()).attr("kcSecurityRules"));

        WebApp.Call main = secure("admin", kc, "knowledgeCenterSecurity", "[" + user("bob", "readers") + "]", "requiresAccessApproval", "hideKcFromResults");
        assertEquals(Collections.emptyList(), main.errors());
        assertEquals("/WEB-INF/jsp/security.jsp", main.view());
        assertArrayEquals(new boolean[] {true, true, false}, (boolean[]) main.attr("kcSecurityRules"));
        KnowledgeCenter stored = (KnowledgeCenter) Engine.get(kc);
        assertFalse(stored.isInheritSecurity());
        assertTrue(stored.isRequiresAccessApproval());
        assertFalse(stored.isSearchable());
        assertFalse(stored.getChangesRequireApproval());
        assertEquals(0, Engine.get(shelf).getVisibility() & 2);
        assertTrue(FavoritesAndSharingTest.isFavorite(app, "bob", kc));
        assertEquals("/WEB-INF/jsp/kc.jsp", app.get("bob", "/knowledge/ViewKnowledgeCenterContents.do?id=" + kc).view());
        assertEquals(0, Engine.accessLevel("carol", kc));

        secure("admin", kc, "knowledgeCenterSecurity", "[" + user("bob", "") + "]", "requiresChangesApproval");
        assertEquals("kcPrivilege", app.get("bob", "/knowledge/ViewKnowledgeCenterContents.do?id=" + kc).attr("kmErrorMsg"));
        assertTrue(stored.isSearchable());
        assertEquals(2, Engine.get(shelf).getVisibility() & 2);
        assertTrue(stored.getChangesRequireApproval());
    }

    @Test
    public void securityErrors() throws Exception {
        Long kc = kc(app, "Locked");
        WebApp.Call refused = app.post("bob", SECURITY, "prepare", "true", "contentId", kc.toString());
        assertEquals("/WEB-INF/jsp/error.jsp", refused.view());
        assertEquals(Collections.singletonList("errorcode.KM_INSUFFICIENT_USER_PRIVILEGES"), refused.errors());
        assertEquals(Collections.singletonList("errorcode.KM_INSUFFICIENT_USER_PRIVILEGES"),
            secure("bob", kc, "knowledgeCenterSecurity", "[" + user("bob", "administrators") + "]").errors());
        assertEquals(1, Engine.accessLevel("bob", kc));
        assertEquals(Collections.singletonList("errorcode.KM_INVALID_CONTENT"), app.post("admin", SECURITY, "prepare", "true", "contentId", "987654").errors());
        assertEquals(Collections.singletonList("errorcode.KM_INVALID_CONTENT"), secure("admin", 987654L, "folderSecurity", "[]").errors());
        assertEquals(Collections.singletonList("errorcode.KM_INSUFFICIENT_USER_PRIVILEGES"), app.post("bob", PENDING, "objectId", kc.toString(), "updates", "[]").errors());
        assertEquals(Collections.singletonList("errorcode.KM_INVALID_CONTENT"), app.post("admin", PENDING, "prepare", "true", "contentId", "987654").errors());
    }

    @Test
    public void securityPageShowsOwnAndParentEntriesWithTheHelpersData() throws Exception {
        Long kc = kc(app, "Shown");
        Long top = Engine.get(kc).getParent();
        Long shelf = folder(app, kc, null, "Rack");
        secure("admin", top, "communitySecurity", "[" + user("carol", "authors") + "]", "doesInherit");
        secure("admin", kc, "knowledgeCenterSecurity", "[" + user("bob", "readers") + "]", "doesInherit");

        String page = page("admin", "/host/security?id=" + kc + "&type=knowledgeCenterSecurity");
        String own = page.substring(0, page.indexOf("Inherited from the parent"));
        String inherited = page.substring(page.indexOf("Inherited from the parent"));
        assertTrue(page, page.contains("Parent: Shown home (" + top + "), security vector " + Engine.get(kc).getSecurity()));
        assertTrue(own, own.contains("4:bob") && !own.contains("4:carol"));
        assertTrue(inherited, inherited.contains("4:carol") && !inherited.contains("4:bob"));
        assertTrue(page("admin", "/host/security?id=" + shelf + "&type=folderSecurity").contains("Parent: Shown (" + kc + ")"));
        String root = page("admin", "/host/security?id=" + top + "&type=communitySecurity");
        assertTrue(root, root.contains("Parent: Knowledge (" + ContentConstants.KNOWLEDGE_ROOT + ")") && root.contains("4:carol"));
        assertTrue(root, root.substring(root.indexOf("Inherited from the parent")).contains("None."));
    }

    @Test
    public void pendingAccessRequestsAreApprovedOrRejected() throws Exception {
        Long kc = kc(app, "Asked", "requiresAccessApproval");
        secure("admin", kc, "knowledgeCenterSecurity", "[]", "requiresAccessApproval");
        for (String u : new String[] {"alice", "bob", "carol"}) {
            app.post(u, "/host/subscribe?kcId=" + kc);
        }
        assertEquals(Set.of("alice", "bob", "carol"), Engine.get(kc).getPendingUsers());
        WebApp.Call prepare = app.post("admin", PENDING, "prepare", "true", "contentId", kc.toString());
        assertEquals("/WEB-INF/jsp/pendingAccess.jsp", prepare.view());
        assertEquals("Asked", prepare.attr("contentName"));
        String list = page("admin", "/host/security?id=" + kc + "&data=com.torneno.km.knowledgecenter.PendingAccessRequest&type=knowledgeCenterAccessSecurity");
        assertTrue(list, list.contains("4:alice") && list.contains("4:bob") && list.contains("{pending=true"));

        WebApp.Call main = app.post("admin", PENDING, "objectId", kc.toString(),
            "updates", "[" + user("bob", "readers") + "," + user("carol", "administrators") + "," + user("alice", "denyAdministrators") + "]");
        assertEquals("/WEB-INF/jsp/done.jsp", main.view());
        assertEquals(kc.toString(), main.attr("id"));
        assertEquals(1, Engine.accessLevel("bob", kc));
        assertEquals(3, Engine.accessLevel("carol", kc));
        assertEquals(0, Engine.accessLevel("alice", kc));
        assertTrue(Engine.get(kc).getPendingUsers().isEmpty());
        assertTrue(FavoritesAndSharingTest.isFavorite(app, "carol", kc));
        assertFalse(FavoritesAndSharingTest.isFavorite(app, "alice", kc));
        assertEquals("ACCESS_APPROVED", last("bob").getType());
        assertEquals(kc, last("carol").getAttributes().get("kcid"));
        assertEquals("ACCESS_REJECTED", last("alice").getType());
        assertEquals("Asked", last("alice").getAttributes().get("kcname"));
    }

    @Test
    public void navigationTreeFromTheHomeDown() throws Exception {
        String home = tree("bob", "CollabHomeBuilder", 0, "");
        assertTrue(home, home.contains("<li>Communities (0) <a href=\"?builder=" + ASI + "PublicCommunitiesBuilder")
            && home.contains("<li>Personal Knowledge Centers (0) <a href=\"?builder=" + ASI + "PersonalCollabBuilder"));

        Long outer = community(app, ContentConstants.COMMUNITY_ROOT, "Tree top");
        Long inner = community(app, outer, "Zeta inner");
        Long kc = knowledgeCenter(app, "admin", outer, "Alpha center");
        assertTrue(tree("admin", "PublicCommunitiesBuilder", 0, "").contains(">Tree top</a> (" + outer + ") <a"));
        Long later = community(app, ContentConstants.COMMUNITY_ROOT, "Tree later");
        assertTrue(tree("admin", "PublicCommunitiesBuilder", 0, "").contains(">Tree later</a> (" + later + ")"));
        String comm = tree("bob", "CommunityBuilder", outer, "");
        assertTrue(comm, comm.indexOf(">Zeta inner</a> (" + inner + ")</li>") < comm.indexOf(">Alpha center</a> (" + kc + ")</li>"));

        List<Content> carols = new ArrayList<>();
        for (Content c : Engine.children(ContentConstants.KNOWLEDGE_ROOT)) {
            if (c.getType() == 4 && "carol".equals(c.getCreator()) && c.isActive()) {
                carols.add(c);
                c.setActive(false);
            }
        }
        String personal = tree("carol", "PersonalCollabBuilder", 0, "");
        carols.forEach(c -> c.setActive(true));
        assertTrue(personal, personal.contains(">Carol Cooper</a> ("));
    }

    @Test
    public void knowledgeCenterTreeOptionsAndRefreshAfterCreating() throws Exception {
        Long kc = kc(app, "Branches");
        Long empty = folder(app, kc, null, "Empty");
        Long docs = folder(app, kc, null, "Docs");
        doc(app, docs, "x", "x.txt", "Leaf");
        String before = tree("admin", "KnowledgeCenterBuilder", kc, "");
        assertTrue(before, before.contains("<a href=\"/knowledge/SearchContent.do?id=" + docs + "\">Docs</a> (" + docs + ")</li>") && before.contains(">Empty</a> (" + empty + ")</li>"));
        assertTrue(tree("admin", "KnowledgeCenterBuilder", kc, "&noncontainers=true").contains(">Docs</a> (" + docs + ") (has children)</li>"));

        Long added = folder(app, kc, null, "Added");
        assertTrue(tree("admin", "KnowledgeCenterBuilder", kc, "").contains(">Added</a> (" + added + ")</li>"));
        app.post("admin", "/knowledge/CreateFolder.do", "rootNodeId", empty.toString(), "name", "Inside");
        assertTrue(tree("admin", "KnowledgeCenterBuilder", kc, "").contains(">Empty</a> (" + empty + ") (has children)</li>"));

        secure("admin", kc, "knowledgeCenterSecurity", "[" + user("bob", "readers") + "]", "doesInherit");
        secure("admin", empty, "folderSecurity", "[" + user("bob", "authors") + "]", "doesInherit");
        String writable = tree("bob", "KnowledgeCenterBuilder", kc, "&write-only=true");
        assertTrue(writable, writable.contains(">Empty</a> (") && !writable.contains(">Docs</a> (") && !writable.contains(">Added</a> ("));
    }

    @Test
    public void browseResolversGiveTheChainOfParents() throws Exception {
        Long kc = kc(app, "Browsed");
        Long outer = folder(app, kc, null, "Outer");
        Long inner = folder(app, kc, outer, "Inner");
        Long doc = doc(app, inner, "x", "x.txt", "Paper");
        String chain = page("bob", "/host/browse?resolver=com.torneno.km.browse.ContentDropdownResolver&id=" + doc);
        assertTrue(chain, chain.contains("<li>Paper (" + doc + ")</li>\n<li>Inner (" + inner + ")</li>\n<li>Outer (" + outer + ")</li>\n<li>Browsed ("
            + kc + ")</li>\n<li>Browsed home (" + Engine.get(kc).getParent() + ")</li>\n<li>Knowledge (" + ContentConstants.KNOWLEDGE_ROOT + ")</li>\n</ol>"));
        String personal = page("bob", "/host/browse?resolver=com.torneno.km.browse.PersonalKnowledgeCenterResolver&id=" + inner);
        assertTrue(personal, personal.contains("<ol>\n<li>Inner (" + inner + ")</li>\n<li>personalhome</li>\n</ol>"));
    }
}
