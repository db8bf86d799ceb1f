/*
 * Translates a knowledge center id into its content id and publishes it as the "id" request
 * attribute, with content type 12, for the "success" forward. Any exception leads to "error"
 * without logging or an error message.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Converts a knowledge center id to its content id.
 */
public class ConvertKcToContentIdAction extends BaseViewAction {

  public ActionForward main(ActionMapping mapping, ActionForm actionForm, 
      HttpServletRequest request, HttpServletResponse response) {

    try {
      Long kcId = getId(request, (GenericForm) actionForm);
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      KnowledgeCenterService ks = ServiceLocator.getKnowledgeCenterService(sc);
      Long contentId = ks.getContentIdForKnowledgeCenterId(kcId);
      
      request.setAttribute("id", contentId);
      request.setAttribute("contentType", new Integer(12));
    }
    catch(Exception e) {
      return mapping.findForward("error");
    }
    return mapping.findForward("success");
  }

  /**
   * Same precedence as the community conversion: request parameter, then request attribute, then
   * the form's forwardId, else null. A non-numeric parameter such as "abc" throws
   * NumberFormatException, and an attribute of another type than Long fails the cast. main turns
   * both into the error forward.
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
