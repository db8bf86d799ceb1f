/*
 * Prepares the expired-files view of a KC. It reads the KC id from `FileExpirationsForm`, looks up
 * the name of its current version through `ContentService`, and stores the name on the form. It
 * also stores a `GridResultsForm` holding the id under "gridResultsForm" before forwarding to
 * success. Missing content, lacking privileges and other failures each add their own `ErrorCode`,
 * and all reach the "error" forward.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.km.forms.FileExpirationsForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFileExpirationsAction extends BaseViewAction {

	private static final Logger LOG = Logger.getLogger(ViewFileExpirationsAction.class);

  public ActionForward main(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, HttpServletResponse response) {
		
		
		ServiceContext sc = WebServiceContextFactory
				.getServiceContext(request);
		ContentService cs = ServiceLocator.getContentService(sc);
		
		FileExpirationsForm form = (FileExpirationsForm) actionForm;
    Long kcId = form.getKcId();
		
		try {
			
			// The name lookup runs first, so if it throws, the form keeps its old name and no grid
			// attribute is set.
			String kcName = cs.getVersion(kcId, ContentConstants.VERSION_CURRENT).getName();
      // Writes back the id just read, so the form's id is unchanged.
      form.setKcId(kcId);
			form.setKcName(kcName);
			
			// Now configure the gridlet
      GridResultsForm grf = new GridResultsForm();
      // The grid is keyed by the content id from the form.
      grf.setParam(kcId);
      request.setAttribute("gridResultsForm", grf);

			return mapping.findForward("success");
		} 
		catch (InvalidContentException ice) {
			LOG.debug("Cannot view the list of expired files for the KC with id=" 
          + kcId + " , it does not exist or has been deleted.");
			addError(request, ErrorCode.VIEW_FILE_EXP_INVALID_CONTENT);
		}
		catch (PrivilegeException pe) {
			LOG.debug("User does not have sufficient privileges to " +
					"view the expired files of the KC " + " with id=" + kcId);			
			addError(request, ErrorCode.VIEW_FILE_EXP_INSUFFICIENT_PRIVILEGES);
		} 
		catch (Exception ex) {
			
			LOG.error("An error occurred while retrieving the list of expired " +
					"files for the KC with id ="+kcId, ex);
			
			addError(request, ErrorCode.VIEW_FILE_EXP);
		}
		
		// Reached only after a catch block has added its error.
		return mapping.findForward("error");
	}
}
