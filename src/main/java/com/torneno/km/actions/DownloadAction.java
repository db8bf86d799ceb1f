/*
 * Starts a background bulk download of the knowledge centers, folders and documents checked on a
 * form. The selection comes from a GenericForm in the "kmGenericForm" request attribute if one is
 * there, otherwise from the action form. An empty selection goes straight to "error". The action
 * builds a BulkDlBean with default sort and scroll settings and a DownloadProperties whose id is
 * stored in the request and used as a session key. It then runs a BulkDownloader on a daemon
 * thread named after the user and returns "success" while that thread keeps running with the same
 * session object.
 */
package com.torneno.km.actions;

import com.torneno.ac.beans.BulkDlBean;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.CheckBoxBean;
import com.torneno.km.BulkDownloader;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.km.forms.GenericForm;
import com.torneno.suiteapi.personalization.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadAction extends BaseViewAction {
    private static final String LOG_NAME = DownloadAction.class.getName(); //$NON-NLS-1$
    private static final Logger LOG = Logger.getLogger(LOG_NAME);

    //Bulk Download Constants
    public static final String SORT_COLUMN = "n"; //$NON-NLS-1$
    public static final int SORT_INITIAL = 0;
    /**
     * Scroll length given to the bean for every bulk download.
     */
    public static final int SCROLL_LENGTH = 5000;

    //KM Bulk DL Thread info
    public static final String FALSE="false"; //$NON-NLS-1$
    public static final String TRUE="true"; //$NON-NLS-1$
    private static final String THREAD_NAME_BASE = "Appian Downloader - "; //$NON-NLS-1$

    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {
            GenericForm gform = (GenericForm) form;

            // If there is a GenericForm in the request, get a ckb from it instead
            if (request.getAttribute( "kmGenericForm") != null) { //$NON-NLS-1$
                gform = (GenericForm) request.getAttribute( "kmGenericForm"); //$NON-NLS-1$
            }

            CheckBoxBean ckb = gform.getCb();

            // Each array counts as empty when it is null or has length zero. The action stops only
            // when all three are empty.
            if ( ( ckb.getKc() == null || ckb.getKc().length == 0 ) &&
                    ( ckb.getFolder() == null || ckb.getFolder().length == 0 ) &&
                    ( ckb.getDocument() == null || ckb.getDocument().length == 0 ) ) {
                LOG.error("No kc, folder, or document specified."); //$NON-NLS-1$
                return mapping.findForward( "error" ); //$NON-NLS-1$
            }

            BulkDlBean bulkDlBean = new BulkDlBean();
            HttpSession session = request.getSession();
            // Expects the logged-in User under the session key "upfs". If that entry is absent,
            // the dereference on the next line throws, and the outer catch sends the request to
            // "error".
            User userObj = (User) session.getAttribute("upfs"); //$NON-NLS-1$
            String userName = userObj.getUsername();

            bulkDlBean.setCancelled(false);

            // Use the default sorting parameters
            bulkDlBean.setSc(SORT_COLUMN);
            // A start index of 0, the same value as SORT_INITIAL.
            bulkDlBean.setSi(0);
            bulkDlBean.setSl(SCROLL_LENGTH);

            DownloadProperties dlProps = new DownloadProperties();

            BulkDownloader bulkDownload = new BulkDownloader(ckb, bulkDlBean, getServlet(), session, userName, dlProps);

            // The same id is also the session key for the properties object, so requests in this
            // session can look it up while the thread runs.
            request.setAttribute("downloadId", dlProps.getDownloadId()); //$NON-NLS-1$

            // Add downloadProps to session
            session.setAttribute(dlProps.getDownloadId(), dlProps);

            // Set up, start thread
            bulkDlBean.setT(
                new Thread(bulkDownload, THREAD_NAME_BASE + userName));
            // As a daemon, this thread does not keep the JVM alive at shutdown.
            bulkDlBean.getT().setDaemon(true);
            bulkDlBean.getT().start();

            // Stores whichever form was actually used, so the next view sees the same selection.
            request.setAttribute( "kmGenericForm", gform ); //$NON-NLS-1$
            // The value is an empty Object, so only the attribute's presence can carry meaning.
            request.setAttribute("firstRequest", new Object()); //$NON-NLS-1$

            return mapping.findForward("success"); //$NON-NLS-1$
        } catch (Exception sx) {
            LOG.error( sx, sx );
            return mapping.findForward( "error" );  //$NON-NLS-1$
        }
    }
}
