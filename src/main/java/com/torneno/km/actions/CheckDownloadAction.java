/*
 * Decides where to send a request about a bulk download. It looks up the download's state object
 * in the session under the downloadId request parameter. The "wait" forward is returned while no
 * state object exists or while the download is flagged as working or in error. Otherwise the
 * request goes to the knowledge center or folder forward named by the form's forwardType. A cancel
 * request sets the cancelled flag and goes straight to that forward.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.km.forms.GenericForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckDownloadAction extends BaseViewAction {
  
  private static final String LOG_NAME = CheckDownloadAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * KC and FOLDER serve both as the accepted forwardType values and as the forward names returned
   * for them.
   */
  public static final String TRUE = "true";
  public static final String KC = "kc";
  public static final String FOLDER = "fol";
  public static final String WAIT = "wait";
  public static final String FORWARD_TYPE = "forwardType";
  private static final String KEY_CANCEL_DOWNLOAD = "cancel";

  public ActionForward main(ActionMapping mapping, ActionForm actionForm, 
      HttpServletRequest request, HttpServletResponse response) {

    String downloadId = request.getParameter("downloadId");
    // Copied into the request so the forwarded page can read the id without the parameter.
    request.setAttribute("downloadId", downloadId);
    DownloadProperties downloadProperties = (DownloadProperties) request.getSession().getAttribute(downloadId);
    HttpSession session = request.getSession();
    String cancel = request.getParameter(KEY_CANCEL_DOWNLOAD);

    // A missing state object yields the wait forward rather than an error.
    if(downloadProperties == null) {
      return mapping.findForward(WAIT);
    }
    // Cancel is tested before the working and error flags, so a cancelled download skips the wait
    // forward even while it is still working.
    if(TRUE.equals(cancel)) {
      cancelDownload(session, downloadProperties);
    }
    else if(downloadProperties.isBulkDownloadError() || downloadProperties.isBulkDownloadWorking()) {
      return mapping.findForward(WAIT);
    }

    GenericForm gf = (GenericForm) actionForm;
    // Matching ignores case, so "KC" or "Fol" also work. Any other value, including null, is
    // logged and forwarded to "error".
    if(KC.equalsIgnoreCase(gf.getForwardType())) {
      return mapping.findForward(KC);
    }
    else if(FOLDER.equalsIgnoreCase(gf.getForwardType())) {
      return mapping.findForward(FOLDER);
    }
    else {
      LOG.error("GenericForm.forwardType is neither \"kc\" nor \"fol\".");
      return mapping.findForward("error");
    }
  }

  /**
   * Sets the flag on the object held in the session itself, so later requests reading the same
   * downloadId see it as cancelled.
   */
  protected void cancelDownload(HttpSession session, DownloadProperties downloadProperties) {
    downloadProperties.setBulkDownloadCancelled(true);
  }
}
