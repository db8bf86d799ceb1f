/*
 * Serves seven knowledge-management reports from one action, choosing among them by the numeric
 * "type" request parameter. main resolves the reporting and statistics services, then calls one
 * private builder per type; most builders fetch an upload ResultPage from ReportingService and a
 * download ResultPage from StatisticsService and pass both to setStatsInRequest, which exposes
 * their result arrays under shared attribute names. The top-files report stores a single document
 * array instead. Each type number maps to its own forward name, and every failure, including an
 * unknown or unparsable type, ends at the "error" forward with an error code added.
 */
package com.torneno.km.reporting;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.DocumentStatistics;
import com.torneno.suiteapi.collaboration.ReportingService;
import com.torneno.suiteapi.collaboration.StatisticsService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidDataFormatException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetKnowledgeReport extends  BaseViewAction
 {
    private static final Logger LOG = Logger.getLogger(GetKnowledgeReport.class);

    /**
     * Sort keys passed as-is to the service paging calls; several share a value (SORT_BY_DOWNLOADS
     * and SORT_BY_UPLOADS are both 1), so each key's meaning depends on the method that receives
     * it.
     */
    private static final Integer SORT_BY_DOWNLOADS = new Integer(1); //number of downloads
    private static final Integer SORT_BY_TOP_FILES_DOWNLOADS = new Integer(26); //number of downloads
    private static final Integer SORT_BY_UPLOADS = new Integer(1); //number of uploads
    private static final Integer SORT_BY_TOP_KC_DOWNLOADS = new Integer(2); // number of downloads in knowledge centers
    private static final Integer SORT_BY_HOUR = new Integer(0); //hour
    private static final Integer SORT_BY_UPLOAD_DATE = new Integer(0);
    private static final Integer SORT_BY_DOWNLOAD_DATE = new Integer(1);
    private static final Integer SORT_BY_DAY_OF_WEEK = new Integer(0);
    private static final String  TYPE = "type";

    /**
     * Window passed to the by-day report calls as their first argument.
     */
    private static final Long LAST_TEN_DAYS = new Long(10);

    /**
     * Each forward name is paired with the type number that selects it in main's switch, so report
     * 3 forwards to "report3".
     */
    private static final String REPORT_TOP_COMMUNITIES = "report1";
    private static final int REPORT_1 = 1;

    private static final String REPORT_TOP_KCS = "report2";
    private static final int REPORT_2 = 2;

    private static final String REPORT_TOP_FILES = "report3";
    private static final int REPORT_3 = 3;

    private static final String REPORT_BY_WEEK = "report4";
    private static final int REPORT_4 = 4;

    private static final String REPORT_BY_10_DAYS = "report5";
    private static final int REPORT_5 = 5;

    private static final String REPORT_BY_HOURS = "report6";
    private static final int REPORT_6 = 6;

    private static final String REPORT_BY_FILE_TYPE = "report7";
    private static final int REPORT_7 = 7;

    /**
     * Attribute names the report pages read; the two-list reports use the first two, and topFiles
     * uses DOCS.
     */
    protected static final String UPLOAD_STATS = "uploadStats";
    protected static final String DOWNLOAD_STATS = "downloadStats";
    protected static final String DOCS = "docs";

    /**
     * Page size for the top-N reports, each read from offset 0, so at most the first 100 rows are
     * requested.
     */
    private static final int COUNT_100 = 100;

    /**
     * Fetches the corresponding report.
     *
     * @param mapping    The ActionMapping of information.
     * @param form       The ActionForm bean.
     * @param request    The HttpServletRequest object.
     * @param response   The HttpServletResponse object.
     * @return An ActionForward object to foward the user to the appropriate page.
     */
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Resolved before the try, so a failure here is not turned into the "error" forward by
        // this method.
        final ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);

        try
        {
            ReportingService reportingService = ServiceLocator.getReportingService(serviceContext);
            StatisticsService statisticsService = ServiceLocator.getStatisticsService(serviceContext);

            //loading the type of report to load
            final int reportType = Integer.parseInt(request.getParameter(TYPE));

            // Integer.parseInt throws NumberFormatException when "type" is missing or not numeric,
            // which the general catch turns into the error forward.
            switch(reportType)
            {
                case REPORT_1 : topCommunities(reportingService, statisticsService, request);
                                return mapping.findForward(REPORT_TOP_COMMUNITIES);

                case REPORT_2 : topKCs(reportingService, statisticsService, request);
                                return mapping.findForward(REPORT_TOP_KCS);

                case REPORT_3 : topFiles(statisticsService, request);
                                return mapping.findForward(REPORT_TOP_FILES);

                case REPORT_4 : totalUploadsDownloadsByWeek(reportingService, statisticsService, request);
                                return mapping.findForward(REPORT_BY_WEEK);

                case REPORT_5 : totalUploadsDownloadsByDays(reportingService, statisticsService, request);
                                return mapping.findForward(REPORT_BY_10_DAYS);

                case REPORT_6 : totalUploadsDownloadsByHours(reportingService, statisticsService, request);
                                return mapping.findForward(REPORT_BY_HOURS);

                case REPORT_7 : totalUploadsDownloadsByType(reportingService, statisticsService, request);
                                return mapping.findForward(REPORT_BY_FILE_TYPE);

                // Any number outside 1 to 7 adds the invalid-report error and skips the services'
                // report calls.
                default       : addError(request, ErrorCode.KM_INVALID_REPORT , new Object[]{});
                                return mapping.findForward("error");
            }
        }
        catch(InvalidDataFormatException e)
        {
            // Among the builders, only totalUploadsDownloadsByDays declares this exception, so it
            // gets its own error code.
            LOG.error("An error occurred while generating the Downloads by Day report.", e);
            addError(request, ErrorCode.KM_INVALID_DATA_FORMAT, new Object[]{});
        }
        catch(Exception e)
        {
            // Catches everything else, including runtime failures such as a bad cast or a null
            // result page inside a builder.
            LOG.error("An error occurred while generating the report.", e);
            addError(request, ErrorCode.KM_INVALID_REPORT, new Object[]{});
        }

        // Reached only after one of the catch blocks, since every switch branch returns.
        return mapping.findForward("error");
    }

    /**
     * Generates the top communities report.
     *
     * @param reportingService      ReportingService instance.
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void topCommunities(ReportingService reportingService, StatisticsService statisticsService, HttpServletRequest request) {

        ResultPage upResults = null;
        ResultPage downResults = null;

        // Both lists are requested in descending order of their sort key, so the largest counts
        // come first.
        upResults = reportingService.getCommunitiesWithMostUploadsPaging(0, COUNT_100,
                SORT_BY_UPLOADS,Constants.SORT_ORDER_DESCENDING);

        downResults = statisticsService.getCommunitiesWithMostDownloadsPaging(0, COUNT_100,
                SORT_BY_DOWNLOADS,Constants.SORT_ORDER_DESCENDING);
        
        setStatsInRequest(request, upResults, downResults);
    }

    /**
     * Generates the top KC report.
     *
     * @param reportingService      ReportingService instance.
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void topKCs(ReportingService reportingService, StatisticsService statisticsService , HttpServletRequest request)
    {	
        ResultPage upResults = null;
        ResultPage downResults = null;
    
        
        // Uploads are sorted by SORT_BY_UPLOADS, while the download list below uses its own key,
        // SORT_BY_TOP_KC_DOWNLOADS (2).
        upResults = reportingService.getKnowledgeCentersWithMostUploadsPaging(0, COUNT_100,
                SORT_BY_UPLOADS,Constants.SORT_ORDER_DESCENDING);

        downResults = statisticsService.getKnowledgeCentersWithMostDownloadsPaging(0, COUNT_100,
                SORT_BY_TOP_KC_DOWNLOADS,Constants.SORT_ORDER_DESCENDING);
        
        setStatsInRequest(request, upResults, downResults);
    }

    /**
     * Generates the top files report.
     *
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void topFiles(StatisticsService statisticsService, HttpServletRequest request) 
    {

        DocumentStatistics[] docs = null;
        ResultPage results = null;

        // Unlike the other reports, this one requests only a download list and stores the document
        // array directly rather than going through setStatsInRequest.
        results = statisticsService.getTopDocumentsByDownloadsPaging(0, COUNT_100,
                SORT_BY_TOP_FILES_DOWNLOADS,Constants.SORT_ORDER_DESCENDING);
        // The cast assumes this service returns DocumentStatistics rows; any other array type
        // throws ClassCastException, which main catches.
        docs = (DocumentStatistics[]) results.getResults();
        
        request.setAttribute(DOCS,docs);
    }

    /**
     * Generates the total uploads and downloads by week
     * report.
     *
     * @param reportingService      ReportingService instance.
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void totalUploadsDownloadsByWeek(ReportingService reportingService, StatisticsService statisticsService , HttpServletRequest request) {
        ResultPage upResults = null;
        ResultPage downResults = null;

        // These calls pass -1 as the count instead of COUNT_100, and sort ascending by
        // SORT_BY_DAY_OF_WEEK.
        upResults = reportingService.getUploadsByWeekDaysPaging(0, -1,
                SORT_BY_DAY_OF_WEEK,Constants.SORT_ORDER_ASCENDING);

        downResults = statisticsService.getDownloadsByWeekDaysPaging(0, -1,
                SORT_BY_DAY_OF_WEEK,Constants.SORT_ORDER_ASCENDING);
        
        setStatsInRequest(request, upResults, downResults);

    }

    /**
     * Generates the total uploads and downloads by day
     * report for last X days.
     * The days are defined by LAST_TEN_DAYS constant.
     *
     * @param reportingService      ReportingService instance.
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void totalUploadsDownloadsByDays(ReportingService reportingService, StatisticsService statisticsService , HttpServletRequest request)throws InvalidDataFormatException
    {

        ResultPage upResults = null;
        ResultPage downResults = null;

        // LAST_TEN_DAYS (10) is passed first, ahead of the offset and count; this is the call path
        // that can throw InvalidDataFormatException, which main reports with its own code.
        upResults = reportingService.getNumberUploadsPaging(LAST_TEN_DAYS,0, -1,
                SORT_BY_UPLOAD_DATE,Constants.SORT_ORDER_DESCENDING);

        downResults = statisticsService.getNumberDownloadsPaging(LAST_TEN_DAYS, 0, -1,
                SORT_BY_DOWNLOAD_DATE,Constants.SORT_ORDER_DESCENDING);
        
        setStatsInRequest(request, upResults, downResults);
    }

    /**
     * Generates the total uploads and downloads by hours
     * report.
     *
     * @param reportingService      ReportingService instance.
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void totalUploadsDownloadsByHours(ReportingService reportingService, StatisticsService statisticsService , HttpServletRequest request)
    {

        ResultPage upResults = null;
        ResultPage downResults = null;

        // Both lists share SORT_BY_HOUR (0) and ascending order.
        upResults = reportingService.getUploadsByHourPaging(0, -1,
                SORT_BY_HOUR,Constants.SORT_ORDER_ASCENDING);

        downResults = statisticsService.getDownloadsByHourPaging(0, -1,
                SORT_BY_HOUR,Constants.SORT_ORDER_ASCENDING);
        
        setStatsInRequest(request, upResults, downResults);
    }

    /**
     * Generates the total uploads and downloads by type
     * report.
     *
     * @param reportingService      ReportingService instance.
     * @param statisticsService     StatisticsService instance.
     * @param request               The HttpServletRequest object.
     */
    private void totalUploadsDownloadsByType(ReportingService reportingService, StatisticsService statisticsService , HttpServletRequest request) {
        ResultPage upResults = null;
        ResultPage downResults = null;

        // Sorted descending by count, so the file types with the most uploads and downloads come
        // first.
        upResults = reportingService.getUploadsByTypePaging(0, -1,
                SORT_BY_UPLOADS,Constants.SORT_ORDER_DESCENDING);

        downResults = statisticsService.getDownloadsByTypePaging(0, -1,
                SORT_BY_DOWNLOADS,Constants.SORT_ORDER_DESCENDING);
        
        setStatsInRequest(request, upResults, downResults);
    }

    /**
     * Stores only each page's result array, not the ResultPage itself; both pages must be
     * non-null, or the call throws and main forwards to "error".
     */
    private void setStatsInRequest(HttpServletRequest request, ResultPage upStats, ResultPage downStats) {
        request.setAttribute(UPLOAD_STATS,upStats.getResults());
        request.setAttribute(DOWNLOAD_STATS, downStats.getResults());
    }
}
