/*
 * Collects account-wide usage figures for the admin report page and hands them to the view as
 * request attributes. A single pass in main resolves both statistics services from the request's
 * service context, reads user counts, fills a fixed seven-slot string array with totals, and then
 * stores everything under four attribute names before forwarding to "success". If any call fails,
 * nothing is stored and the action forwards to "error" with a report error code.
 */
package com.torneno.km.reporting;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.StatisticsService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentStatisticsService;
import com.torneno.suiteapi.content.UserStatistics;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action is to gather the Account information for the Admin section of Report
 *
 */
public class GetAccReport extends BaseViewAction {

    private static final Logger LOG = Logger.getLogger(GetAccReport.class);

    /**
     * Slot positions in the generalStat array that the view reads by index; they run 0 to 6, so
     * the array must stay at seven entries if one is added.
     */
    private static final int NUM_DOWNLOADS = 0;
    private static final int NUM_UPLOADS = 1;
    private static final int NUM_UPLOADS_VERSIONS = 2;
    private static final int NUM_FOLDERS = 3;
    private static final int NUM_KCS = 4;
    private static final int NUM_COMM_KCS = 5;
    private static final int TOTAL_USAGE = 6;


    /**
     * Request attribute names under which the view finds the results; they must match the keys the
     * page reads.
     */
    private static final String GENERAL_STATS = "generalStat";
    private static final String USERS_UPLOADS = "userUpload";
    private static final String USERS_DOWNLOADS = "userDownload";
    private static final String NUM_USERS = "numberOfUsers";


    @Override
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Defaults kept outside the try; the attributes are set only after every service call has
        // succeeded.
        String uploadUsers = "";
        String numberOfUsers = "";
        String userDownload = "";

        try
        {

            ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request) ;
            StatisticsService statisticsService = ServiceLocator.getStatisticsService(serviceContext);
            ContentStatisticsService contentStatisticsService = ServiceLocator.getContentStatisticsService(serviceContext);

            UserStatistics uploadUserStats = contentStatisticsService.getUserStatistics();
            uploadUsers = uploadUserStats.getNumberOfUsersWhoHaveUploaded().toString();
            numberOfUsers = uploadUserStats.getNumberOfUsersWhoHaveEntered().toString();

            // Size 7 covers indices NUM_DOWNLOADS (0) through TOTAL_USAGE (6); each value is
            // stored as a string.
            String[] generalStat = new String[7];
            generalStat[NUM_DOWNLOADS]= statisticsService.getTotalDownloads().toString();
            generalStat[NUM_UPLOADS] = contentStatisticsService.getTotalFiles(false).toString();
            generalStat[NUM_UPLOADS_VERSIONS] = contentStatisticsService.getTotalFiles(true).toString();
            // Each count reuses getTotal with a new ContentFilter, built here from the number
            // given to its constructor.
            ContentFilter filter = new ContentFilter(2);
            generalStat[NUM_FOLDERS] = contentStatisticsService.getTotal(filter).toString();
            filter = new ContentFilter(12);
            generalStat[NUM_KCS] = contentStatisticsService.getTotal(filter).toString();
            filter = new ContentFilter(8);
            generalStat[NUM_COMM_KCS] = contentStatisticsService.getTotal(filter).toString();
            // Math.round turns the megabyte figure into a whole number before concatenation, so
            // 12.5 becomes "13" and 12.4 becomes "12".
            String totalMBUsed = ""+(Math.round(contentStatisticsService.getContentMegabytesUsed().doubleValue()));
            generalStat[TOTAL_USAGE] =  totalMBUsed;

            userDownload = statisticsService.getGeneralUserDownloadStatistics().getNumberOfUsersWhoHaveDownloaded().toString();

            //Setting the Results in the Request Attribute
            request.setAttribute(GENERAL_STATS,generalStat);
            request.setAttribute(USERS_UPLOADS,uploadUsers);
            request.setAttribute(USERS_DOWNLOADS,userDownload);
            request.setAttribute(NUM_USERS,numberOfUsers);

            // Reached only when every call above returned without throwing.
            return mapping.findForward("success");
        }
        catch(Exception e)
        {
            // Any exception from the lookups or calls lands here, so the view gets an error
            // message rather than partial figures.
            LOG.error("An error occurred while retrieving the report data.");
            addError(request, ErrorCode.KM_INVALID_REPORT, new Object[]{});
            return mapping.findForward("error");
        }
    }
}
