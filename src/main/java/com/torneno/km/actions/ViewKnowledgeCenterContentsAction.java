/*
 * Handles a Struts request that shows one knowledge center's contents. It resolves the
 * knowledge-center id from the request or the form, loads the knowledge center through a service
 * bound to the request's service context, and stores three request attributes for the view before
 * forwarding to "success". A missing privilege first tries a framed redirect to the subscription
 * page that AdminUtil picks. A knowledge center that does not exist and every other failure
 * forward to an error page instead.
 */
package com.torneno.km.actions;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.ac.util.AdminUtil;
import com.torneno.ap2.common.RelativeInternalURI;
import com.torneno.asi.components.common.Decorators;
import com.torneno.asi.components.common.ResponseUtils;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.GroupService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewKnowledgeCenterContentsAction extends BaseViewAction
{
  private static final String LOG_NAME = ViewKnowledgeCenterContentsAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  private static final String FORWARD_KNOWLEDGE_ERROR = "knowledgeError";
  private static final String NOT_FOUND = "kcNotFound";
  private static final String NO_PRIVILEGES = "kcPrivilege";
  
  private static final String ERROR_GENERIC = "error.view.kc.contents.generic";

  public ActionForward main(ActionMapping mapping,
                            ActionForm form,
                            HttpServletRequest request,
                            HttpServletResponse response)
    {
      KnowledgeCenterService knowledgeCenterService = null;
      GroupService groupService = null;
      // Declared outside the try so the PrivilegeException handler can pass it to goToKCSubscribe.
      // It is still null there if the failure happens before getId returns.
      Long id = null;

      try
      {
        ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
        knowledgeCenterService = ServiceLocator.getKnowledgeCenterService(serviceContext);
        groupService = ServiceLocator.getGroupService(serviceContext);
        // The id is resolved before the lookup, so a privilege or not-found failure always knows
        // which id was asked for.
        id = this.getId(request, form);
        KnowledgeCenter kc = knowledgeCenterService.getKnowledgeCenter(id);
    
        // The view gets the object AdminUtil builds from the raw knowledge center and both
        // services, not the service result itself.
        request.setAttribute("kc", AdminUtil.getCollaborationKnowledgeCenter(kc, 
                                                                             knowledgeCenterService, 
                                                                             groupService));
        GridResultsForm gridResultsForm = new GridResultsForm();
        gridResultsForm.setParam(id);
        request.setAttribute("gridResultsForm", gridResultsForm);

        // For id 42, HOME_PAGE_URL becomes "/kc/42".
        request.setAttribute("HOME_PAGE_URL", "/kc/" + id.toString());
        return mapping.findForward("success");
      }
      catch (PrivilegeException e)
      {
        // A non-null forward means there is a page to send the user to. Its path is wrapped as the
        // "page" parameter of a redirect to the admin interface, shown in the FRAMESET decorator.
        ActionForward forward = AdminUtil.goToKCSubscribe(id, true, request, mapping);
        if (forward != null)
        {
          RelativeInternalURI url = new RelativeInternalURI(request, response);
          url.setPath("/collaboration/start/admininterface.do");
          url.setDecorator(Decorators.Decorator.FRAMESET);
          url.addQueryParameter("page", forward.getPath());
          try
          {
          ResponseUtils.sendRedirect(request, response, url);
          // A null ActionForward tells Struts the response is already complete, because the
          // redirect has been sent.
          return null;
          }
          catch (Exception e2)
          {
            // If the redirect fails, the handler falls back to the same knowledgeError page as a
            // plain privilege failure.
            LOG.error(e2, e2);
            request.setAttribute("kmErrorMsg", NO_PRIVILEGES);
            return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
          }
        }
        LOG.error("Insufficient privileges to view this KC", e);
        request.setAttribute("kmErrorMsg", NO_PRIVILEGES);
        return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
      }
      catch (InvalidKnowledgeCenterException e)
      {
        LOG.error("The KC specified does not exist", e);
        // This uses the same forward as the privilege case and differs only in the message key the
        // error page receives.
        request.setAttribute("kmErrorMsg", NOT_FOUND);
        return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
      }
      catch (Exception e)
      {
        // This also catches a NumberFormatException from getId when the "id" parameter is not
        // numeric. That case goes to the generic "error" forward with an ActionError, not to
        // knowledgeError.
        LOG.error("An error occurred retrieving the KnowledgeCenter", e);
        this.addError(request, new ActionError(ERROR_GENERIC));
        return mapping.findForward("error");
      }
    }
  
  /**
   * Checks its sources in a fixed order: the "id" request parameter parsed as a Long, then an "id"
   * request attribute cast to Long, then the form's forward id. It returns null if none is set, so
   * ?id=17 wins over any attribute. Reaching the third check requires the form to be a
   * GenericForm.
   */
  private Long getId(HttpServletRequest request, ActionForm form) 
    throws NumberFormatException
  {
    if(request.getParameter("id") != null)
    {
      return new Long(request.getParameter("id"));
    }
    if(request.getAttribute("id") != null)
    {
      return (Long)request.getAttribute("id");
    }
    if(((GenericForm)form).getForwardId() != null)
    {
      return ((GenericForm)form).getForwardId();
    }
    
    return null;
  }

}
