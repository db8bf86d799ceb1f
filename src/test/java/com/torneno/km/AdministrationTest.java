/*
 * Drives the administration pages end to end through the WebApp harness, sending each request as a
 * named user. Each test checks the view the request forwards to, its messages or errors, and the
 * resulting state read straight from Engine. Helpers build a knowledge center with one folder,
 * upload documents and new versions, set quotas, and scrape counters or event tallies, so each
 * test sets up its own content before acting. Tests that change a quota restore
 * Engine.DEFAULT_QUOTA in a finally block. Report tests compare before and after figures, so
 * counts left by earlier activity in the same engine do not matter.
 */
package com.torneno.km;

import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.community;
import static com.torneno.km.CommunitiesAndKnowledgeCentersTest.knowledgeCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.content.forms.GridResultsForm;
import com.torneno.km.forms.AdministrationForm;
import com.torneno.km.forms.FileExpirationsForm;
import com.torneno.suiteapi.collaboration.StatisticsService.Stat;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.Test;

/** Quotas, storage counters, community (de)activation, expirations, statistics and reports, through the app. */
public class AdministrationTest {

    /**
     * Bytes per megabyte as the quota form reckons it: 7 entered through the form reads back as 7
     * * 1048576 from Engine.spaceAvailable.
     */
    private static final long MB = 1024 * 1024;
    /**
     * Milliseconds in a day; expirations are checked as an updated or created time plus days *
     * DAY.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String HOME = "/WEB-INF/jsp/home.jsp";
    private static final String ERROR = "/WEB-INF/jsp/error.jsp";

    /**
     * Each call on the harness runs one request as the named user and returns a WebApp.Call
     * holding the view, messages, errors and request attributes.
     */
    private final WebApp app = WebApp.get();

    public AdministrationTest() throws Exception {
    }

    /** A new knowledge center of user under parent with one folder: {kc, folder}. */
    private Long[] kcWithFolder(String user, Long parent, String name) throws Exception {
        Long kc = knowledgeCenter(app, user, parent, name);
        // An empty parentFolderId puts folder F directly under the knowledge center, which is why
        // the next line can take the center's first child as the folder.
        app.post(user, "/knowledge/NewFolder.do", "knowledgeCenterId", kc.toString(), "parentFolderId", "", "folderName", "F", "searchable", "true");
        return new Long[] {kc, Engine.children(kc).get(0).getId()};
    }

    private Long[] communityKc(String name) throws Exception {
        // Admin makes a community named name + " home" under the community root and a knowledge
        // center named name inside it, so reports can be checked against either label.
        return kcWithFolder("admin", community(app, ContentConstants.COMMUNITY_ROOT, name + " home"), name);
    }

    private Long upload(String user, Long folder, int size, String fileName) throws Exception {
        // Uploads size zero bytes, using fileName as the document name too, fails the test on any
        // validation error, and returns the new document's id from the id request attribute.
        WebApp.Call call = app.upload(user, "/knowledge/UploadDocument.do", "folderId", folder.toString(), "browseId", "b",
            "file", new byte[size], fileName, "name", fileName, "description", "d");
        assertEquals(Collections.emptyList(), call.errors());
        return (Long) call.attr("id");
    }

    private void newVersion(Long doc, int size, String fileName) throws Exception {
        // Keeps the document's current name for the new version; any error fails the test.
        assertEquals(Collections.emptyList(), app.upload("admin", "/knowledge/NewVersion.do", "documentId", doc.toString(),
            "files[0]", new byte[size], fileName, "names[0]", Engine.get(doc).getName(), "descriptions[0]", "").errors());
    }

    private WebApp.Call quota(String by, String user, String megabytes) throws Exception {
        // Megabytes go in as text so tests can feed blank, negative or out-of-range values
        // straight to the form's validation.
        return app.post(by, "/knowledge/ChangeUserQuota.do", "userNameQuota", user, "quota", megabytes);
    }

    private int counter(String user, String name) throws Exception {
        // Matches "name: number" on the counters page, allowing a minus sign, and fails if the
        // counter is absent; a line "RemainingStorageQuotaCounter: 2" yields 2.
        Matcher m = Pattern.compile(name + ": (-?\\d+)").matcher(app.get(user, "/host/counters").response.getContentAsString());
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static Object firstMessageValue(WebApp.Call call) {
        // Returns the first argument of the first Struts message stored under Globals.MESSAGE_KEY,
        // such as the number of files a reset touched.
        return ((ActionMessage) ((ActionMessages) call.request.getAttribute(Globals.MESSAGE_KEY)).get().next()).getValues()[0];
    }

    private static long distinctUsers(Predicate<String> kind) {
        // Counts distinct user names among all engine events whose kind passes the filter, for
        // comparison with the account report's user figures.
        return Engine.events().stream().filter(e -> kind.test(e.kind)).map(e -> e.username).distinct().count();
    }

    @Test
    public void documentAdministratorSetsAQuotaInMegabytes() throws Exception {
        try {
            WebApp.Call call = quota("admin", "bob", "7");
            assertEquals(HOME, call.view());
            assertEquals(Collections.singletonList("success.quota.updated"), call.messages());
            assertEquals(7 * MB, Engine.spaceAvailable("bob"));

            // A blank user and 2048 fail together and in this order, so validation reports every
            // error rather than stopping at the first; 2047 passes it, so alice below is refused
            // only on privilege.
            assertEquals(Arrays.asList("error.quota.username", "error.quota.range"), quota("admin", " ", "2048").errors());
            WebApp.Call negative = quota("admin", "bob", "-1");
            assertEquals(Collections.singletonList("error.quota.range"), negative.errors());
            // A validation failure returns to the home page, while the privilege refusal below
            // goes to the error page.
            assertEquals(HOME, negative.view());
            WebApp.Call refused = quota("alice", "bob", "2047");
            assertEquals(Collections.singletonList("errorcode.UPDATE_QUOTA_INSUFFICIENT_PRIVILEGES"), refused.errors());
            assertEquals(ERROR, refused.view());
            // The refused request left bob's quota at 7 MB.
            assertEquals(7 * MB, Engine.spaceAvailable("bob"));
        } finally {
            // Runs even when an assertion fails, so bob's quota does not stay at 7 MB in the
            // engine.
            Engine.setSpaceAvailable("bob", Engine.DEFAULT_QUOTA);
        }
    }

    @Test
    public void storageCountersFallAsTheUserUploads() throws Exception {
        Long folder = kcWithFolder("carol", ContentConstants.KNOWLEDGE_ROOT, "Carol's quota")[1];
        // Quota is set to the whole megabytes carol already uses, rounded down, plus 2, so one 1
        // MB upload still fits; 3.5 MB used gives 3 + 2 = 5 MB.
        long megabytes = Engine.spaceUsed("carol") / MB + 2;
        try {
            assertEquals(Collections.emptyList(), quota("admin", "carol", String.valueOf(megabytes)).errors());
            int mbBefore = counter("carol", "RemainingStorageQuotaCounter");
            int pctBefore = counter("carol", "RemainingStoragePercentageCounter");
            upload("carol", folder, (int) MB, "block.bin");
            // Bytes left after the upload; with a 5 MB quota and 4.5 MB used this is 524288.
            long remaining = megabytes * MB - Engine.spaceUsed("carol");
            assertEquals(mbBefore - 1, counter("carol", "RemainingStorageQuotaCounter"));
            // The counter shows whole megabytes rounded down, so 524288 bytes left reads as 0.
            assertEquals(remaining / MB, counter("carol", "RemainingStorageQuotaCounter"));
            int pct = counter("carol", "RemainingStoragePercentageCounter");
            // The percentage is truncated too: 0.5 MB left of 5 MB gives 10.0, shown as 10.
            assertEquals((int) ((double) remaining / (megabytes * MB) * 100), pct);
            assertTrue(pct < pctBefore);
        } finally {
            Engine.setSpaceAvailable("carol", Engine.DEFAULT_QUOTA);
        }
    }

    @Test
    public void deactivatesAnEmptyCommunityAndReactivatesItWithItsChildren() throws Exception {
        Long outer = community(app, ContentConstants.COMMUNITY_ROOT, "Dormant");
        Long inner = community(app, outer, "Dormant child");
        // Tree of the community root's children, where an active community appears as "name</a>
        // (id)".
        String tree = "/host/tree?builder=com.torneno.km.asi.PublicCommunitiesBuilder&node=" + ContentConstants.COMMUNITY_ROOT;
        assertTrue(app.get("admin", tree).response.getContentAsString().contains("Dormant</a> (" + outer + ")"));

        // Outer still contains inner, so deactivation is refused and outer stays active.
        WebApp.Call full = app.post("admin", "/knowledge/DeactivateCommunity.do", "communityIdDeactivate", outer.toString(), "parentContentId", "1");
        assertEquals(Collections.singletonList("errorcode.DEACTIVATE_COMMUNITY_NOT_EMPTY"), full.errors());
        assertTrue(Engine.get(outer).isActive());

        // Deactivating the empty child succeeds and returns the parent's id as parentIds.
        WebApp.Call child = app.post("admin", "/knowledge/DeactivateCommunity.do", "communityIdDeactivate", inner.toString(), "parentContentId", outer.toString());
        assertEquals(outer, child.attr("parentIds"));
        WebApp.Call call = app.post("admin", "/knowledge/DeactivateCommunity.do", "communityIdDeactivate", outer.toString(), "parentContentId", "1");
        assertEquals(HOME, call.view());
        assertEquals(Collections.singletonList("success.community.deactivate"), call.messages());
        assertFalse(Engine.get(outer).isActive());
        // Once deactivated, outer is no longer among the knowledge root's children nor shown in
        // the public tree.
        assertFalse(Engine.children(ContentConstants.KNOWLEDGE_ROOT).contains(Engine.get(outer)));
        assertFalse(app.get("admin", tree).response.getContentAsString().contains("(" + outer + ")"));

        call = app.post("admin", "/knowledge/ReactivateCommunity.do", "communityIdReactivate", outer.toString());
        assertEquals(HOME, call.view());
        assertEquals(Collections.singletonList("success.community.reactivate"), call.messages());
        // Reactivating outer also brings back inner, which had been deactivated first.
        assertTrue(Engine.get(outer).isActive());
        assertTrue(Engine.get(inner).isActive());
    }

    @Test
    public void communityActivationErrors() throws Exception {
        Long community = community(app, ContentConstants.COMMUNITY_ROOT, "Kept");
        Long kc = knowledgeCenter(app, "admin", community, "Not a community");
        // Each row holds user, action, id sent and expected error code. The action word builds
        // both the path and the parameter name: Deactivate gives /knowledge/DeactivateCommunity.do
        // with communityIdDeactivate. A knowledge center id and an id the test never created fail
        // as wrong content, and bob fails on privilege.
        String[][] cases = {
            {"admin", "Deactivate", kc.toString(), "errorcode.DEACTIVATE_COMMUNITY"},
            {"admin", "Reactivate", kc.toString(), "errorcode.REACTIVATE_COMMUNITY_INVALID_CONTENT"},
            {"admin", "Deactivate", "987654", "errorcode.DEACTIVATE_COMMUNITY_INVALID_CONTENT"},
            {"bob", "Deactivate", community.toString(), "errorcode.DEACTIVATE_COMMUNITY_INSUFFICIENT_PRIVILEGES"},
            {"bob", "Reactivate", community.toString(), "errorcode.REACTIVATE_COMMUNITY_INSUFFICIENT_PRIVILEGES"}};
        for (String[] c : cases) {
            WebApp.Call call = app.post(c[0], "/knowledge/" + c[1] + "Community.do", "communityId" + c[1], c[2], "parentContentId", community.toString());
            assertEquals(Collections.singletonList(c[3]), call.errors());
            assertEquals(ERROR, call.view());
        }
        // None of the refused calls changed either item.
        assertTrue(Engine.get(kc).isActive());
        assertTrue(Engine.get(community).isActive());
    }

    @Test
    public void expirationDaysApplyToFoldersDocumentsAndVersions() throws Exception {
        Long[] ids = communityKc("Expiring");
        Long doc = upload("admin", ids[1], 3, "memo.txt");
        // The second upload leaves the document with two versions.
        newVersion(doc, 4, "memo.txt");
        String path = "/knowledge/ChangeKcExpirationDays.do";
        // With prepare=true the action only fills the form and shows the expiration page.
        WebApp.Call prepare = app.post("admin", path, "prepare", "true", "kcId", ids[0].toString());
        assertEquals("/WEB-INF/jsp/kcExpiration.jsp", prepare.view());
        assertEquals("Expiring", ((FileExpirationsForm) prepare.attr("fileExpirationsForm")).getKcName());

        // Without prepare, the same path stores 30 days, applies it, and forwards to the knowledge
        // center page.
        WebApp.Call main = app.post("admin", path, "kcId", ids[0].toString(), "expirationDuration", "30");
        assertEquals("/WEB-INF/jsp/kc.jsp", main.view());
        assertEquals(Integer.valueOf(30), ((KnowledgeCenter) Engine.get(ids[0])).getExpirationDays());
        Content folder = Engine.get(ids[1]);
        Document d = (Document) Engine.get(doc);
        // A folder or document expires 30 days after its last update; an update at T ms expires at
        // T + 2592000000.
        assertEquals(folder.getUpdatedTimestamp().getTime() + 30 * DAY, folder.getExpirationTimestamp().getTime());
        assertEquals(d.getUpdatedTimestamp().getTime() + 30 * DAY, d.getExpirationTimestamp().getTime());
        // Each version counts from its own creation time instead.
        for (Document v : d.getVersions()) {
            assertEquals(v.getCreatedTimestamp().getTime() + 30 * DAY, v.getExpirationTimestamp().getTime());
        }
        assertEquals(2, d.getVersions().size());
        assertEquals(Integer.valueOf(30), ((FileExpirationsForm) app.post("admin", path, "prepare", "true", "kcId", ids[0].toString())
            .attr("fileExpirationsForm")).getExpirationDuration());

        // Each pair is a submitted value and its error: blank fails as a missing duration, while
        // 10000 and -1 fail the range check. Each returns to the expiration page.
        String[][] bad = {{"", "error.kcExpiration.duration"}, {"10000", "error.kcExpiration.durationRange"}, {"-1", "error.kcExpiration.durationRange"}};
        for (String[] b : bad) {
            WebApp.Call call = app.post("admin", path, "kcId", ids[0].toString(), "expirationDuration", b[0]);
            assertEquals(Collections.singletonList(b[1]), call.errors());
            assertEquals("/WEB-INF/jsp/kcExpiration.jsp", call.view());
        }
        // The rejected values left the stored 30 days in place.
        assertEquals(Integer.valueOf(30), ((KnowledgeCenter) Engine.get(ids[0])).getExpirationDays());
    }

    @Test
    public void expiredFilesAreListedAndReset() throws Exception {
        Long[] ids = communityKc("Stale");
        // The 10-day setting is made before uploading, so it is the period later applied to these
        // files and to the reset.
        app.post("admin", "/knowledge/ChangeKcExpirationDays.do", "kcId", ids[0].toString(), "expirationDuration", "10");
        Long old1 = upload("admin", ids[1], 1, "old1.txt");
        Long old2 = upload("admin", ids[1], 1, "old2.txt");
        Long fresh = upload("admin", ids[1], 1, "fresh.txt");
        // Moving two expirations a day into the past makes only those two count as expired.
        Timestamp past = new Timestamp(System.currentTimeMillis() - DAY);
        Engine.get(old1).setExpirationTimestamp(past);
        Engine.get(old2).setExpirationTimestamp(past);

        WebApp.Call view = app.get("admin", "/knowledge/ViewFileExpirations.do?kcId=" + ids[0]);
        assertEquals("/WEB-INF/jsp/fileExpirations.jsp", view.view());
        assertEquals("Stale", ((FileExpirationsForm) view.attr("fileExpirationsForm")).getKcName());
        // The grid URL names the data class, the form class, the checkbox name and, as param, the
        // knowledge center id; the page prints a total and one checkbox per row.
        String grid = "/host/grid?data=com.torneno.content.dataclasses.ExpiredFilesData&form=com.torneno.content.forms.GridResultsForm&select=selectedIds&param=" + ids[0];
        String rows = app.get("admin", grid).response.getContentAsString();
        assertTrue(rows, rows.contains("Total: 2") && rows.contains("name=\"selectedIds\" value=\"" + old2 + "\""));
        assertTrue(rows.contains(">old1.txt<") && !rows.contains("fresh.txt"));

        WebApp.Call reset = app.post("admin", "/knowledge/ResetFileExpirations.do", "kcId", ids[0].toString(),
            "selectedIds", old1.toString(), "selectedIds", old2.toString());
        assertEquals("/WEB-INF/jsp/fileExpirations.jsp", reset.view());
        // The reset forwards through the view action, so it lands back on the listing page.
        assertTrue(reset.path.contains("/knowledge/ViewFileExpirations.do"));
        assertEquals(Collections.singletonList("success.expiredFiles.reset"), reset.messages());
        // The success message carries the number of files reset, here 2.
        assertEquals(2, firstMessageValue(reset));
        // The reset puts expiration about 10 days ahead again, checked loosely as more than 9 days
        // from now.
        assertTrue(Engine.get(old1).getExpirationTimestamp().getTime() > System.currentTimeMillis() + 9 * DAY);
        assertTrue(app.get("admin", grid).response.getContentAsString().contains("Total: 0"));
        assertTrue(Engine.get(fresh).getExpirationTimestamp() != null);
    }

    @Test
    public void knowledgeCenterAdministratorsSeeItsStatistics() throws Exception {
        Long[] ids = kcWithFolder("alice", ContentConstants.KNOWLEDGE_ROOT, "Alice's figures");
        Long kc = ids[0];
        Long read = upload("alice", ids[1], 3, "read.txt");
        Long unread = upload("alice", ids[1], 3, "unread.txt");
        // Two downloads of read and none of unread should show as counts 2 and 0.
        app.get("alice", "/knowledge/GetDocument.do?id=" + read);
        app.get("alice", "/knowledge/GetDocument.do?id=" + read);
        WebApp.Call call = app.get("alice", "/knowledge/ViewKCStatistics.do?kcId=" + kc);
        assertEquals("/WEB-INF/jsp/kcStatistics.jsp", call.view());
        assertEquals(kc, call.attr("kcId"));
        assertEquals("Alice's figures", ((AdministrationForm) call.attr("administrationForm")).getKcNameStatistics());
        // The grid param is taken from the GridResultsForm the statistics page prepared.
        String grid = app.get("alice", "/host/grid?data=com.torneno.content.dataclasses.KnowledgeCenterStatisticsData&form=com.torneno.content.forms.GridResultsForm&param="
            + ((GridResultsForm) call.attr("gridResultsForm")).getParam()).response.getContentAsString();
        // Rows are count, id, name, and read.txt's row must come directly before unread.txt's.
        assertTrue(grid, grid.contains("<tr><td>2</td><td>" + read + "</td><td>read.txt</td></tr>\n<tr><td>0</td><td>" + unread + "</td>"));

        // bob is refused with a privilege error on alice's center.
        WebApp.Call refused = app.get("bob", "/knowledge/ViewKCStatistics.do?kcId=" + kc);
        assertEquals(Collections.singletonList("errorcode.KC_STATS_INSUFFICIENT_PRIVILEGES"), refused.errors());
        assertEquals(ERROR, refused.view());
    }

    @Test
    public void accountReportTotalsWhatHappened() throws Exception {
        // generalStat is an array of numeric strings; slots 0 to 5 are compared as exact counts
        // and slot 6 as megabytes.
        String[] before = (String[]) app.get("admin", "/knowledge/GetAccReport.do").attr("generalStat");
        Long[] ids = communityKc("Accounted");
        Long doc = upload("admin", ids[1], (int) (2 * MB), "big.bin");
        newVersion(doc, (int) (2 * MB), "big.bin");
        app.get("bob", "/knowledge/GetDocument.do?id=" + doc);
        app.get("bob", "/knowledge/ViewKnowledgeCenterContents.do?id=" + ids[0]);

        WebApp.Call call = app.get("admin", "/knowledge/GetAccReport.do");
        assertEquals("/WEB-INF/jsp/accReport.jsp", call.view());
        String[] after = (String[]) call.attr("generalStat");
        // Expected growth per slot from the steps above: slot 2 by 2, the others by 1.
        int[] added = {1, 1, 2, 1, 1, 1};
        for (int i = 0; i < added.length; i++) {
            assertEquals("slot " + i, Integer.parseInt(before[i]) + added[i], Integer.parseInt(after[i]));
        }
        // Two 2 MB uploads add 4 MB; the range 3 to 5 allows the report's rounding of the total to
        // go either way.
        int mb = Integer.parseInt(after[6]) - Integer.parseInt(before[6]);
        assertTrue("MB " + mb, mb >= 3 && mb <= 5);
        // Uploads and new versions both count toward the uploading users.
        assertEquals(String.valueOf(distinctUsers(k -> k.equals("upload") || k.equals("version"))), call.attr("userUpload"));
        assertEquals(String.valueOf(distinctUsers("download"::equals)), call.attr("userDownload"));
        assertEquals(String.valueOf(distinctUsers("enter"::equals)), call.attr("numberOfUsers"));
        // bob is refused the account report with the invalid-report error.
        assertEquals(Collections.singletonList("errorcode.KM_INVALID_REPORT"), app.get("bob", "/knowledge/GetAccReport.do").errors());
    }

    private static int count(Object rows, String label) {
        // Sums getCount over the Stat rows, passed as an Object array attribute, whose label
        // equals label.
        return Arrays.stream((Object[]) rows).map(r -> (Stat) r).filter(s -> s.getLabel().equals(label)).mapToInt(Stat::getCount).sum();
    }

    private static int total(Object rows) {
        // Sums every row's count whatever its label.
        return Arrays.stream((Object[]) rows).mapToInt(r -> ((Stat) r).getCount()).sum();
    }

    private WebApp.Call report(int type) throws Exception {
        // Fetches report type as admin and fails unless it renders the report page without errors.
        WebApp.Call call = app.get("admin", "/knowledge/GetKnowledgeReport.do?type=" + type);
        assertEquals(Collections.emptyList(), call.errors());
        assertEquals("/WEB-INF/jsp/report.jsp", call.view());
        return call;
    }

    @Test
    public void knowledgeReportsCountUploadsAndDownloads() throws Exception {
        // Indexed by report type, so only slots 4 to 6 are filled, each with upload and download
        // totals taken before this test adds anything.
        int[][] totals = new int[7][];
        for (int t : new int[] {4, 5, 6}) {
            WebApp.Call r = report(t);
            totals[t] = new int[] {total(r.attr("uploadStats")), total(r.attr("downloadStats"))};
        }
        Long[] ids = communityKc("Reported");
        // Every file uses the extension zq7, the label type 7 is checked against.
        Long doc = upload("admin", ids[1], 5, "chart.zq7");
        // With the version this makes three uploads in all: two of chart and one of other.
        newVersion(doc, 6, "chart.zq7");
        upload("admin", ids[1], 5, "other.zq7");
        // Two users each download chart once, giving two downloads.
        app.get("alice", "/knowledge/GetDocument.do?id=" + doc);
        app.get("bob", "/knowledge/GetDocument.do?id=" + doc);

        // Labels indexed by type: type 1 is checked against the community name, type 2 against the
        // knowledge center name and type 7 against the extension.
        String[] labels = {null, "Reported home", "Reported", null, null, null, null, "zq7"};
        for (int t : new int[] {1, 2, 7}) {
            WebApp.Call r = report(t);
            assertEquals("type " + t, 3, count(r.attr("uploadStats"), labels[t]));
            assertEquals("type " + t, 2, count(r.attr("downloadStats"), labels[t]));
        }
        // Type 3 lists documents in docs, where chart.zq7 has a count of 2.
        assertEquals(2, count(report(3).attr("docs"), "chart.zq7"));
        // Types 4 to 6 are checked only as grand totals, which must grow by exactly 3 uploads and
        // 2 downloads.
        for (int t : new int[] {4, 5, 6}) {
            WebApp.Call r = report(t);
            assertEquals("type " + t, totals[t][0] + 3, total(r.attr("uploadStats")));
            assertEquals("type " + t, totals[t][1] + 2, total(r.attr("downloadStats")));
        }
        // A type with no report gives the invalid-report error on the error page.
        WebApp.Call unknown = app.get("admin", "/knowledge/GetKnowledgeReport.do?type=8");
        assertEquals(Collections.singletonList("errorcode.KM_INVALID_REPORT"), unknown.errors());
        assertEquals(ERROR, unknown.view());
    }
}
