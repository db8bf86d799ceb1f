/*
 * Translates a community id into the matching content id. getId finds the community id in the
 * request or form, and the community service maps it. The content id is published as the "id"
 * request attribute, together with content type 16, for the "success" forward. Any exception sends
 * the request to "error" without logging or an error message.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.CommunityService;
import com.torneno.suiteapi.common.ServiceLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Converts a community id to its content id.
 */
public class ConvertCommunityToContentIdAction extends BaseViewAction {

  public ActionForward main(ActionMapping mapping, ActionForm actionForm, 
      HttpServletRequest request, HttpServletResponse response) {

    try {
      Long commId = getId(request, (GenericForm) actionForm);
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      CommunityService cs = ServiceLocator.getCommunityService(sc);
      Long contentId = cs.getContentIdForCommunityId(commId);
      
      request.setAttribute("id", contentId);
      request.setAttribute("contentType", new Integer(16));
    }
    catch(Exception e) {
      return mapping.findForward("error");
    }
    return mapping.findForward("success");
  }

  /**
   * Precedence is request parameter, then request attribute, then the form's forwardId, else null.
   * A non-numeric parameter such as "abc" throws NumberFormatException, and an attribute that is
   * not a Long fails the cast; both land in main's catch.
   */
  private Long getId(HttpServletRequest request, GenericForm form) throws NumberFormatException {
    if(request.getParameter("id") != null) {
      return new Long(request.getParameter("id"));
    }
    else if(request.getAttribute("id") != null) {
      return (Long) request.getAttribute("id");
    }
    else if(form.getForwardId() != null) {
      return form.getForwardId();
    }
    else {
      return null;
    }
  }
}
