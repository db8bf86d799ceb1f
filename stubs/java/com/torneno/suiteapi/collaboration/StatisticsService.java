// Stand-in for the platform: download statistics, aggregated from the engine's recorded events (document administrators only).
package com.torneno.suiteapi.collaboration;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidDataFormatException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.UserStatistics;
import com.torneno.suiteapi.common.Constants;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.*;

public class StatisticsService {
    static final List<String> UPLOADS = Arrays.asList("upload", "version"), DOWNLOADS = Arrays.asList("download");
    private final ServiceContext sc;

    /** One report row: what it counts (a content id or a bucket number, and a label) and how many events. */
    public static class Stat {
        private final Long id;
        private final String label;
        private int count;

        Stat(Long id, String label) { this.id = id; this.label = label; }
        Stat(Long id, String label, int count) { this(id, label); this.count = count; }

        public Long getId() { return id; }
        public String getLabel() { return label; }
        public int getCount() { return count; }
    }

    public StatisticsService(ServiceContext sc) { this.sc = sc; }

    static void admin(ServiceContext sc) {
        String user = sc.getIdentity().getIdentity();
        if (!Engine.isDocAdmin(user)) throw new PrivilegeException(user + " is not a document administrator");
    }

    /**
     * Counts the events of the kinds per group: "community", "kc", "file", "type" (extension), and the
     * buckets "weekday" (1 Sunday .. 7), "hour" (0..23), "day" (the last days days, id yyyyMMdd).
     * A sort code equal to keyCode sorts by the group (id, then label), any other by count.
     */
    static ResultPage report(ServiceContext sc, List<String> kinds, String by, Long days, int start, int batch,
            Integer sort, int keyCode, Integer order) {
        admin(sc);
        if (by.equals("day") && (days == null || days < 1)) throw new InvalidDataFormatException("Bad number of days: " + days);
        Map<Object, Stat> rows = new LinkedHashMap<>();
        String[] weekdays = DateFormatSymbols.getInstance(sc.getLocale()).getWeekdays();
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd"), label = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        for (int i = 1; by.equals("weekday") && i <= 7; i++) rows.put((long) i, new Stat((long) i, weekdays[i]));
        for (int i = 0; by.equals("hour") && i < 24; i++) rows.put((long) i, new Stat((long) i, String.format("%02d:00", i)));
        for (int i = 0; by.equals("day") && i < days; i++, cal.add(Calendar.DATE, -1)) {
            Long d = Long.valueOf(ymd.format(cal.getTime()));
            rows.put(d, new Stat(d, label.format(cal.getTime())));
        }
        for (Engine.Event e : Engine.events()) {
            Content c = Engine.get(e.contentId);
            if (!kinds.contains(e.kind) || c == null) continue;
            cal.setTime(e.when);
            Object key;
            switch (by) {
                case "weekday": key = (long) cal.get(Calendar.DAY_OF_WEEK); break;
                case "hour": key = (long) cal.get(Calendar.HOUR_OF_DAY); break;
                case "day": key = Long.valueOf(ymd.format(e.when)); break;
                case "type":
                    String ext = c instanceof com.torneno.suiteapi.knowledge.Document ? ((com.torneno.suiteapi.knowledge.Document) c).getExtension() : null;
                    key = ext == null ? "" : ext.toLowerCase();
                    break;
                case "kc": c = Engine.knowledgeCenterOf(c); key = c == null ? null : c.getId(); break;
                case "community":
                    while (c != null && (c.getType() != 16 || c.getId().equals(ContentConstants.KNOWLEDGE_ROOT)
                            || c.getId().equals(ContentConstants.COMMUNITY_ROOT))) c = Engine.get(c.getParent());
                    key = c == null ? null : c.getId();
                    break;
                default: key = c.getId();
            }
            if (key == null) continue;
            Stat s = rows.get(key);
            if (s == null && !by.matches("weekday|hour|day")) {
                s = by.equals("type") ? new Stat(null, (String) key) : by.equals("file") ? new DocumentStatistics(c.getId(), c.getName())
                        : new Stat(c.getId(), c.getName());
                rows.put(key, s);
            }
            if (s != null) s.count++;
        }
        Comparator<Stat> cmp = Integer.valueOf(keyCode).equals(sort)
                ? Comparator.comparing(Stat::getId, Comparator.nullsFirst(Comparator.naturalOrder()))
                : Comparator.comparingInt(Stat::getCount);
        cmp = cmp.thenComparing(Stat::getLabel);
        List<Stat> l = new ArrayList<>(rows.values());
        l.sort(Constants.SORT_ORDER_DESCENDING.equals(order) ? cmp.reversed() : cmp);
        return ResultPage.of(l, start, batch, by.equals("file") ? new DocumentStatistics[0] : new Stat[0]);
    }

    public Integer getTotalDownloads() {
        admin(sc);
        return (int) Engine.events().stream().filter(e -> DOWNLOADS.contains(e.kind)).count();
    }

    public UserStatistics getGeneralUserDownloadStatistics() {
        admin(sc);
        return new UserStatistics(Engine.events());
    }

    public ResultPage getCommunitiesWithMostDownloadsPaging(int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "community", null, start, batch, sort, 0, order);
    }
    public ResultPage getKnowledgeCentersWithMostDownloadsPaging(int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "kc", null, start, batch, sort, 0, order);
    }
    /** Rows are DocumentStatistics. */
    public ResultPage getTopDocumentsByDownloadsPaging(int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "file", null, start, batch, sort, 0, order);
    }
    public ResultPage getDownloadsByWeekDaysPaging(int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "weekday", null, start, batch, sort, 0, order);
    }
    /** Sort code 1 sorts by date. */
    public ResultPage getNumberDownloadsPaging(Long days, int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "day", days, start, batch, sort, 1, order);
    }
    public ResultPage getDownloadsByHourPaging(int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "hour", null, start, batch, sort, 0, order);
    }
    public ResultPage getDownloadsByTypePaging(int start, int batch, Integer sort, Integer order) {
        return report(sc, DOWNLOADS, "type", null, start, batch, sort, 0, order);
    }
}
