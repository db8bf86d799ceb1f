// Stand-in for the platform: upload statistics (new versions count as uploads), aggregated from the engine's recorded events.
package com.torneno.suiteapi.collaboration;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

/** Document administrators only; a sort code 0 sorts by the group, any other by count (see StatisticsService.report). */
public class ReportingService {
    private final ServiceContext sc;

    public ReportingService(ServiceContext sc) { this.sc = sc; }

    private ResultPage report(String by, Long days, int start, int batch, Integer sort, Integer order) {
        return StatisticsService.report(sc, StatisticsService.UPLOADS, by, days, start, batch, sort, 0, order);
    }

    public ResultPage getCommunitiesWithMostUploadsPaging(int start, int batch, Integer sort, Integer order) {
        return report("community", null, start, batch, sort, order);
    }
    public ResultPage getKnowledgeCentersWithMostUploadsPaging(int start, int batch, Integer sort, Integer order) {
        return report("kc", null, start, batch, sort, order);
    }
    public ResultPage getUploadsByWeekDaysPaging(int start, int batch, Integer sort, Integer order) {
        return report("weekday", null, start, batch, sort, order);
    }
    /** The last days days, today first when descending. */
    public ResultPage getNumberUploadsPaging(Long days, int start, int batch, Integer sort, Integer order) {
        return report("day", days, start, batch, sort, order);
    }
    public ResultPage getUploadsByHourPaging(int start, int batch, Integer sort, Integer order) {
        return report("hour", null, start, batch, sort, order);
    }
    public ResultPage getUploadsByTypePaging(int start, int batch, Integer sort, Integer order) {
        return report("type", null, start, batch, sort, order);
    }
}
