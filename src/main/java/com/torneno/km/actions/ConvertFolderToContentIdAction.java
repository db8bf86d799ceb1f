/*
 * Translates a folder id into its content id and publishes it as the "id" request attribute, with
 * content type 2, for the "success" forward. Any exception leads to "error" without logging or an
 * error message.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ServiceLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Converts a folder id to its content id.
 */
public class ConvertFolderToContentIdAction extends BaseViewAction {
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, 
      HttpServletRequest request, HttpServletResponse response) {
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      FolderService fs = ServiceLocator.getFolderService(sc);
      Long folderId = getId(request, (GenericForm) actionForm);
      Long contentId = fs.getContentIdForFolderId(folderId);
      
      request.setAttribute("id", contentId);
      request.setAttribute("contentType", new Integer(2));
    }
    catch(Exception e) {
      return mapping.findForward("error");
    }
    return mapping.findForward("success");
  }

  /**
   * Checks sources in a different order from the community and knowledge center conversions:
   * request attribute first, then the form's forwardId, then the request parameter, else null. The
   * attribute is parsed from its string form, so a Long or a numeric String both work. A
   * non-numeric value throws NumberFormatException, which main turns into the error forward.
   */
  private Long getId(HttpServletRequest request, GenericForm form) throws NumberFormatException {
    if(request.getAttribute("id") != null) {
      return new Long(request.getAttribute("id").toString());
    }
    else if(form.getForwardId() != null) {
      return form.getForwardId();
    }
    else if(request.getParameter("id") != null) {
      return new Long(request.getParameter("id"));
    }
    else {
      return null;
    }
  }
}
