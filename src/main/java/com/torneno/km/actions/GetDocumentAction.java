package com.torneno.km.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Resolves one document version, checks approval, expiry and file presence, then passes download
 * properties to the "success" forward through the request.
 */
public final class GetDocumentAction extends BaseViewAction implements ContentConstants {
  private static final String LOG_NAME = GetDocumentAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);
  private static final String SUCCESS_FORWARD = "success";
  private static final String ERROR_FORWARD = "contentError";
  private static final String DOC_ID_KEY = "id";
  private static final String VERSION_KEY = "version";

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
  {
	// Build the service context
	ServiceContext sc = WebServiceContextFactory.getServiceContext(request);

	// Instantiate the ContentService obj
	ContentService cs = ServiceLocator.getContentService(sc);

	// The version is set to VERSION_CURRENT if it was not specified in the page requesting this action
	Integer versionId = VERSION_CURRENT;
	String versionParam = request.getParameter(VERSION_KEY);

	// An empty "version" counts as missing. A non-numeric one throws NumberFormatException, which
	// this method does not catch.
	if (versionParam != null && versionParam.length() > 0) {
	  // a specific version id was specified
	  versionId = new Integer(versionParam);
	}

    // See if there is an id in the request
    Long docId = null;
    // The id is taken from the request parameter first, then the request attribute (which must be
    // a Long), then the session attribute (which must be a String).
    String sDocId = request.getParameter(DOC_ID_KEY);
    if(sDocId != null) {
       try {
         docId = Long.valueOf(sDocId);
       } catch(NumberFormatException nfe) {
          String message = "The Document id is invalid.";
          LOG.error(message + " (id=" + sDocId + ") ", nfe);
          return handleError(sDocId, message, request, mapping);
       }
    } else if(request.getAttribute(DOC_ID_KEY) != null){
       docId = (Long)request.getAttribute(DOC_ID_KEY);

    } else if(request.getSession().getAttribute(DOC_ID_KEY) != null){
       docId = Long.valueOf((String)request.getSession().getAttribute(DOC_ID_KEY));
       request.getSession().removeAttribute(DOC_ID_KEY); //remove from session so that it isn't used again.
    }

    // If no source supplies an id, docId stays null and is passed on as null.
    Document doc = null;
    String username = null;
    boolean isAdmin= false;
    try{
      // Download the Document from the Appian Engine
      username = sc.getIdentity().getIdentity();
      // Only the first element of the returned array is used.
      doc = cs.download(docId, versionId, Boolean.TRUE)[0];
      if (null != doc.getAttributes()) {
        // A document flagged "ecsTransientDeactivated" goes straight to the content error forward,
        // without the message that handleError sets.
        Boolean isTransient = (Boolean) doc.getAttributes().get("ecsTransientDeactivated");
        if (null != isTransient && isTransient) {
          return mapping.findForward(ERROR_FORWARD);
        }
      }
      Integer accessLevel = cs.getAccessLevel(docId, 1);
      // Level 3 counts as admin, and a null level does not. Admins skip the approval and expiry
      // checks below but not the file check.
      isAdmin = accessLevel != null && accessLevel.equals(3);

    } catch(InvalidContentException e) {
        String message = "The Content does not exist or has been deleted/expired.";
        LOG.error(message + " (id=" + sDocId + ")", e);
        return handleError(sDocId, message, request, mapping);
    } catch(PrivilegeException pe) {
		String message = "The user (" + username + ") does not have sufficient permissions to view the Document.";
		LOG.error(message + " (id=" + sDocId + ") " + pe.toString());
        // if getting back quickdoc, we want to use the popup-styles
        if ( request.getServletPath().indexOf("GetQuickDocument")!=-1 ) { //$NON-NLS-1$
            return mapping.findForward("priviledge_error"); //$NON-NLS-1$
        } else { // else do it the normal way
            return handleError(sDocId, message, request, mapping);
        }
	} catch(Exception e) {
        String message = "The Document could not be downloaded.";
        LOG.error(message + " (id=" + sDocId + ") ", e);
        return handleError(sDocId, message, request, mapping);
    }

    // If it is not approved (state 255) and the user is not an admin, the content is not ready to be viewed.
    if( !isAdmin && 255 != doc.getState().intValue() ){
    	String message = "The Document is currently pending approval.";
    	LOG.error(message + " (id=" + sDocId + ")");
    	return handleError(sDocId, message, request, mapping);
    }

    // Fail if content expired (unless user is an admin)
    Timestamp today = new Timestamp( System.currentTimeMillis() );
    Timestamp expiration = doc.getExpirationTimestamp();
    // A null expiration never expires. Expiry is inclusive: a document whose expiration instant
    // equals now is already expired.
    if( !isAdmin && expiration != null && !today.before(expiration) ) {
    	String message = "The Document has expired.";
    	LOG.error(message + " (id=" + sDocId + ")");
    	return handleError(sDocId, message, request, mapping);
    }

    // Check to make sure that the corresponding file exists on the "disk".
    String filePathOnServer = doc.getInternalFilename();
    File file = new File(filePathOnServer);
    if (!file.exists()) {
      String message = "The file for the Document could not be found on the server.";
      LOG.error(message + " (id=" + sDocId + ", path=" + filePathOnServer + ")");
      return handleError(sDocId, message, request, mapping);
    }

    DownloadProperties downloadProperties = new DownloadProperties();
    downloadProperties.setFilePath(filePathOnServer);
    downloadProperties.setFileName(doc.getDisplayName());
    // Inline only when "inline" is exactly "true" (case-sensitive); any other value, or none, sets
    // false.
    downloadProperties.setInline(Boolean.TRUE.toString().equals(request.getParameter("inline")));

    // populate the request with the download properties
    request.setAttribute("downloadId", downloadProperties.getDownloadId());
    // The properties are stored under their own download id, and that id is published as
    // "downloadId" so the forward can find them.
    request.setAttribute(downloadProperties.getDownloadId(), downloadProperties);

    Decorators.setDecorator(request, Decorators.Decorator.NONE);

    return mapping.findForward("success");
  }

  @Override
  protected boolean goToLastOnError(HttpServletRequest request) {
    return true;
  }

  /**
   * The message goes under the "contentError" key, the same string as ERROR_FORWARD, but the
   * forward used is "error".
   */
  private ActionForward handleError(String requestedDocId, String errorMessage,
    HttpServletRequest request, ActionMapping mapping) {
    request.setAttribute(ERROR_FORWARD, errorMessage);
    return mapping.findForward("error");
  }
}
