/*
 * Tests favorites, discussions of documents and folders, sending links and invitations to
 * knowledge centers by posting to the app's actions as named users, then checking the chosen view,
 * the message or error keys and the stored state. Each test builds its own knowledge center,
 * folders and documents with the helpers imported from CommunitiesAndKnowledgeCentersTest. Users'
 * favorites and notification inboxes carry over between tests, so counts are taken before acting
 * and compared afterwards, and rows are found by searching rather than by fixed position.
 * Notifications are read directly from the portal notification service under each user's service
 * context.
 */
package com.torneno.km;

import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.doc;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.folder;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.kc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.forums.Forum;
import com.torneno.suiteapi.portal.PortalNotificationService.Notification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Favorites, discussions, sending links to documents and invitations to knowledge centers, through the app. */
public class FavoritesAndSharingTest {

    /**
     * Action that adds the checked folders (cb.folder) and documents (cb.document) to the posting
     * user's favorites, then forwards by forwardType and forwardId.
     */
    private static final String ADD = "/knowledge/AddToFav.do";
    private static final String REMOVE = "/knowledge/RemoveFromFav.do";
    /**
     * Grid URL for the favorites data class; callers append the page size and, optionally, &start=
     * for the first row to show.
     */
    private static final String FAVORITES = "/host/grid?data=com.torneno.km.dataclasses.FavoritesData&size=";
    /**
     * Action an invited user posts to accept or decline with status Accepted or Declined; the
     * invitation page must link to it.
     */
    private static final String PROCESS = "/knowledge/ProcessInvitationToKnowledgeCenter.do";

    /**
     * Shared app instance; every request names its user, so one app serves all users here.
     */
    private final WebApp app = WebApp.get();

    public FavoritesAndSharingTest() throws Exception {
    }

    /**
     * Reads the user's notifications through the service, bypassing the web pages.
     */
    private static List<Notification> inbox(String user) {
        return ServiceLocator.getPortalNotificationService(WebServiceContextFactory.getServiceContext(user)).getNotifications();
    }

    /**
     * Assumes the newest notification is last and the inbox is not empty; an empty inbox makes
     * get(-1) throw.
     */
    private static Notification last(String user) {
        List<Notification> l = inbox(user);
        return l.get(l.size() - 1);
    }

    /**
     * Loads a forum as admin so the test can read any forum, whichever user created it.
     */
    private static Forum forum(Long id) {
        return ServiceLocator.getDiscussionMetadataCoreService(WebServiceContextFactory.getServiceContext("admin")).getForum(id);
    }

    /** Whether the Favorites page's grid lists the id for the user. */
    static boolean isFavorite(WebApp app, String user, Long id) throws Exception {
        // Only the first 100 rows are fetched, so a favorite beyond that size is reported as
        // absent.
        return app.get(user, FAVORITES + "100&select=cb.folder").response.getContentAsString().contains("value=\"" + id + "\"");
    }

    /** The grid's data rows. */
    private List<String> rows(String size, String start) throws Exception {
        // Everything after </table> is cut off before splitting on <tr>.
        String page = app.get("carol", FAVORITES + size + "&start=" + start).response.getContentAsString();
        List<String> rows = Arrays.asList(page.substring(0, page.indexOf("</table>")).split("<tr>"));
        // Piece 0 is the text before the first <tr> and piece 1 is the first row; dropping both
        // leaves the data rows.
        return rows.subList(2, rows.size());
    }

    @Test
    public void favoritesAreAddedListedFoldersFirstPagedAndRemoved() throws Exception {
        Long kc = kc(app, "Fav");
        Long a = folder(app, kc, null, "Fav folder A");
        Long b = folder(app, kc, a, "Fav folder B");
        Long d1 = doc(app, a, "Fav doc A", "a.txt", "Fav doc A");
        Long d2 = doc(app, b, "Fav doc B", "b.pdf", "Fav doc B");

        // Adds a folder and a document in one post; forwardType fol returns to the folder page.
        WebApp.Call both = app.post("carol", ADD, "cb.folder", a.toString(), "cb.document", d1.toString(), "forwardType", "fol", "forwardId", a.toString());
        assertEquals("/WEB-INF/jsp/folder.jsp", both.view());
        assertEquals(Collections.singletonList("message.addedtofavorites.foldersanddocuments"), both.messages());
        // With only folders checked and forwardType kc, the knowledge center page is shown and the
        // message names folders alone.
        WebApp.Call folders = app.post("carol", ADD, "cb.folder", b.toString(), "forwardType", "kc", "forwardId", kc.toString());
        assertEquals("/WEB-INF/jsp/kc.jsp", folders.view());
        assertEquals(Collections.singletonList("message.addedtofavorites.folders"), folders.messages());
        WebApp.Call docs = app.post("carol", ADD, "cb.document", d2.toString(), "forwardType", "fol", "forwardId", b.toString());
        assertEquals(Collections.singletonList("message.addedtofavorites.documents"), docs.messages());
        assertTrue(Engine.favorites("carol").containsAll(Arrays.asList(a, b, d1, d2)));

        WebApp.Call view = app.get("carol", "/knowledge/ViewFavorites.do");
        assertEquals("/WEB-INF/jsp/favorites.jsp", view.view());
        assertNotNull(view.attr("gridResultsForm"));
        String all = String.join("", rows("100", "0"));
        int fa = all.indexOf(">Fav folder A<");
        int fb = all.indexOf(">Fav folder B<");
        // Listing order must be folders first, A before B, then documents, doc A before doc B.
        assertTrue(all, fa >= 0 && fa < fb && fb < all.indexOf(">Fav doc A<") && all.indexOf(">Fav doc A<") < all.indexOf(">Fav doc B<"));

        // a page that starts on the last favorite folder goes on with the first favorite document
        List<String> full = rows("100", "0");
        // Carol may hold favorites from other tests, so folder B's row index k is searched for
        // instead of assumed.
        int k = 0;
        while (!full.get(k).contains(">Fav folder B<")) {
            k++;
        }
        // Page of two starting at k must match rows k and k+1 of the full list, and its second row
        // must be a document, shown by a txt or pdf extension.
        List<String> page = rows("2", String.valueOf(k));
        assertEquals(full.subList(k, k + 2), page);
        assertTrue(page.get(1).contains(">txt<") || page.get(1).contains(">pdf<"));

        // Removing returns to the favorites page; then a and d1 must be gone while b and d2 stay.
        WebApp.Call remove = app.post("carol", REMOVE, "cb.folder", a.toString(), "cb.document", d1.toString());
        assertEquals("/WEB-INF/jsp/favorites.jsp", remove.view());
        assertFalse(Engine.favorites("carol").contains(a) || Engine.favorites("carol").contains(d1));
        assertTrue(Engine.favorites("carol").containsAll(Arrays.asList(b, d2)));
        all = String.join("", rows("100", "0"));
        assertFalse(all.contains(">Fav folder A<") || all.contains(">Fav doc A<"));
    }

    @Test
    public void unknownFavoritesGiveTheirNoExistErrors() throws Exception {
        // Carol's favorites count is taken first so the failing calls can be shown to change
        // nothing.
        int before = Engine.favorites("carol").size();
        String[][] cases = {
            {ADD, "cb.document", "error.favorites.add.document.noexist"}, {ADD, "cb.folder", "error.favorites.add.folder.noexist"},
            {REMOVE, "cb.document", "error.favorites.remove.document.noexist"}, {REMOVE, "cb.folder", "error.favorites.remove.folder.noexist"}};
        for (String[] c : cases) {
            // 987654 is used as an id with no content behind it, for both the item and the forward
            // target.
            WebApp.Call call = app.post("carol", c[0], c[1], "987654", "forwardType", "fol", "forwardId", "987654");
            assertEquals("/WEB-INF/jsp/error.jsp", call.view());
            assertEquals(Collections.singletonList(c[2]), call.errors());
        }
        assertEquals(before, Engine.favorites("carol").size());
    }

    @Test
    public void discussionCreatesOneForumPerItemAndLeadsBack() throws Exception {
        Long kc = kc(app, "Talk");
        Long top = folder(app, kc, null, "Talk top");
        Long inner = folder(app, kc, top, "Talk inner");
        Long d = doc(app, top, "Talk doc", "t.txt", "Talk doc");

        // First discussion of the document creates its forum and stores the forum id on the
        // document.
        WebApp.Call first = app.post("bob", "/knowledge/Discuss.do", "documentId", d.toString());
        Long forumId = Engine.get(d).getForum();
        // path.get(1) is the second path the call passed through, which must be the forum page for
        // the new id.
        assertEquals("/host/forum?forumId=" + forumId, first.path.get(1));
        Forum forum = forum(forumId);
        assertEquals("Discussion of the document Talk doc (admin)", forum.getName());
        assertEquals("bob", forum.getCreator());
        assertEquals(d, forum.getRelateds()[0].getId());
        String exit = "/knowledge/ViewFolderContents.do?id=" + top;
        // The forum's exit link leads back to the document's folder, kept in bob's session as
        // forumExitURL.
        assertEquals(exit, app.session("bob").getAttribute("forumExitURL"));
        String page = first.response.getContentAsString();
        assertTrue(page, page.contains("Discussion of the document Talk doc") && page.contains("href=\"" + exit + "\""));

        // A second user discussing the same document is sent to the existing forum; no new forum
        // is created.
        WebApp.Call again = app.post("alice", "/knowledge/Discuss.do", "documentId", d.toString());
        assertEquals("/host/forum?forumId=" + forumId, again.path.get(1));
        assertEquals(forumId, Engine.get(d).getForum());

        // A top-level folder's exit URL is its knowledge center view, while the inner folder's
        // exit is its parent folder view.
        app.post("bob", "/knowledge/Discuss.do", "folderId", top.toString());
        assertEquals("Discussion of the folder Talk top (admin)", forum(Engine.get(top).getForum()).getName());
        assertEquals("/knowledge/ViewKnowledgeCenterContents.do?id=" + kc, app.session("bob").getAttribute("forumExitURL"));
        app.post("bob", "/knowledge/Discuss.do", "folderId", inner.toString());
        assertEquals(exit, app.session("bob").getAttribute("forumExitURL"));
        // Each folder gets a forum of its own.
        assertFalse(Engine.get(inner).getForum().equals(Engine.get(top).getForum()));

        // With neither documentId nor folderId, the error page is shown with
        // error.discuss.document.
        WebApp.Call neither = app.post("bob", "/knowledge/Discuss.do");
        assertEquals("/WEB-INF/jsp/error.jsp", neither.view());
        assertEquals(Collections.singletonList("error.discuss.document"), neither.errors());
    }

    @Test
    public void sendingLinksNotifiesUsersAndGroupMembers() throws Exception {
        Long kc = kc(app, "Links");
        Long top = folder(app, kc, null, "Link top");
        Long inner = folder(app, kc, top, "Link inner");
        Long b = doc(app, top, "Link B", "b.pdf", "Link B");
        Long a = doc(app, top, "Link A", "a.txt", "Link A");
        Long c = doc(app, inner, "Link C", "c.doc", "Link C");
        // The sales group is sent as its position in Engine.groups() plus one.
        String sales = String.valueOf(Engine.groups().indexOf("sales") + 1);
        // Inbox sizes are taken before sending so only the new notifications are counted.
        int bob = inbox("bob").size();
        int carol = inbox("carol").size();
        int alice = inbox("alice").size();

        // Ids are sent as b, a, c across two folders, to admin directly and to the sales group.
        WebApp.Call send = app.post("alice", "/knowledge/DocumentSendLink.do", "docIds", b + "," + a + "," + c, "users", "admin", "groups", sales,
            "subject", "Have a look", "msg", "These matter");
        assertEquals("/WEB-INF/jsp/done.jsp", send.view());
        assertEquals(bob + 1, inbox("bob").size());
        assertEquals(carol + 1, inbox("carol").size());
        // Alice, the sender, must not receive her own link.
        assertEquals(alice, inbox("alice").size());

        Notification n = last("admin");
        assertEquals("alice", n.getSender());
        assertEquals("Collaboration/SEND_LINK", n.getApplication() + "/" + n.getType());
        Map<Object, Object> m = n.getAttributes();
        assertEquals("Have a look|These matter|alice|3", m.get("subject") + "|" + m.get("message") + "|" + m.get("sender") + "|" + m.get("numDocs"));
        assertNotNull(m.get("timesent"));
        // docsInfo is a JSON text grouped by folder id; within the top folder Link A comes before
        // Link B though b's id was sent first.
        String info = (String) m.get("docsInfo");
        for (String s : new String[] {"\"" + top + "\":{", "\"doname\":[\"Link A\",\"Link B\"]", "\"doext\":[\"txt\",\"pdf\"]",
            "\"ddesc\":[\"about Link A\",\"about Link B\"]", "\"docId\":[\"" + a + "\",\"" + b + "\"]", "\"fileTrail\":[[\"/content/" + top + "\",\"Link top\"]]",
            "\"" + inner + "\":{", "\"doname\":[\"Link C\"]", "\"fileTrail\":[[\"/content/" + inner + "\",\"Link inner\"]]"}) {
            assertTrue(info, info.contains(s));
        }
        String page = app.get("carol", "/host/notifications").response.getContentAsString();
        assertTrue(page, page.contains("SEND_LINK") && page.contains("Link C"));
    }

    @Test
    public void invitedUsersAcceptOrDecline() throws Exception {
        Long kc = kc(app, "Club");
        Long other = kc(app, "Not invited");
        // Both knowledge centers get an empty role for the everyone group and no access approval,
        // so alice is refused the Club center before she is invited.
        for (Long k : new Long[] {kc, other}) {
            app.post("admin", "/knowledge/UpdateContentSecurity.do", "contentId", k.toString(), "objectId", k.toString(), "securityType", "knowledgeCenterSecurity",
                "updates", "[{\"type\":\"groups\",\"id\":\"everyone\",\"role\":\"\"}]", "requiresAccessApproval", "false");
        }
        assertEquals("kcPrivilege", app.get("alice", "/knowledge/ViewKnowledgeCenterContents.do?id=" + kc).attr("kmErrorMsg"));

        // Invites alice by name and the sales group by index; the subject is sent with surrounding
        // spaces.
        WebApp.Call invite = app.post("admin", "/knowledge/InviteToKnowledgeCenter.do", "kcId", kc.toString(), "forwardId", kc.toString(), "kcName", "Club",
            "pickerresults", "alice", "pickerresultsGroups", String.valueOf(Engine.groups().indexOf("sales") + 1), "subject", " Join us ", "msg", "Welcome");
        assertEquals("/WEB-INF/jsp/kc.jsp", invite.view());
        // Alice, bob and carol each must have an invitation as their newest notification, with the
        // subject trimmed to Join us.
        for (String user : new String[] {"alice", "bob", "carol"}) {
            Notification n = last(user);
            assertEquals("SENT_INVITATION", n.getType());
            Map<Object, Object> m = n.getAttributes();
            assertEquals("admin|Join us|Welcome|" + kc + "|Club", m.get("sender") + "|" + m.get("subject") + "|" + m.get("message") + "|" + m.get("kcid") + "|" + m.get("kcname"));
        }
        String page = app.get("alice", "/host/notifications").response.getContentAsString();
        // The notifications page must carry a form that posts to the process action with the
        // center's id.
        assertTrue(page, page.contains(PROCESS) && page.contains("name=\"kcId\" value=\"" + kc + "\""));

        // Accepting gives alice access level 1 and notifies the sender admin with her message.
        WebApp.Call accept = app.post("alice", PROCESS, "kcId", kc.toString(), "kcName", "Club", "sender", "admin", "status", "Accepted", "msg", "Thanks");
        assertEquals("/WEB-INF/jsp/kc.jsp", accept.view());
        assertEquals(1, Engine.accessLevel("alice", kc));
        assertEquals("/WEB-INF/jsp/kc.jsp", app.get("alice", "/knowledge/ViewKnowledgeCenterContents.do?id=" + kc).view());
        Notification told = last("admin");
        assertEquals("INVITATION_ACCEPTED|alice|Thanks|" + kc, told.getType() + "|" + told.getSender() + "|" + told.getAttributes().get("message") + "|" + told.getAttributes().get("kcid"));

        // Carol was never invited to the other center, so accepting it fails and her access stays
        // 0.
        assertEquals("/WEB-INF/jsp/error.jsp", app.post("carol", PROCESS, "kcId", other.toString(), "sender", "admin", "status", "Accepted").view());
        assertEquals(0, Engine.accessLevel("carol", other));

        // Declining shows done.jsp with the center id, grants nothing and tells admin with
        // INVITATION_DECLINED.
        WebApp.Call decline = app.post("carol", PROCESS, "kcId", kc.toString(), "kcName", "Club", "sender", "admin", "status", "Declined", "msg", "No");
        assertEquals("/WEB-INF/jsp/done.jsp", decline.view());
        assertEquals(kc, decline.attr("id"));
        assertEquals(0, Engine.accessLevel("carol", kc));
        assertEquals("kcPrivilege", app.get("carol", "/knowledge/ViewKnowledgeCenterContents.do?id=" + kc).attr("kmErrorMsg"));
        told = last("admin");
        assertEquals("INVITATION_DECLINED|carol", told.getType() + "|" + told.getSender());
    }
}
