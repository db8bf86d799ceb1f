/*
 * Handles a POST that deactivates one community: it reads the community id and the parent id from
 * the administration form, checks that the session user is a content admin, loads the current
 * version to confirm it has content type 16, and then asks the content service to deactivate it.
 * The parent id is stored as request attribute "id" before any check runs, so the "success" and
 * "error" forwards both receive it. On success it sets the refresh attributes and a message. Each
 * expected exception type maps to its own error code, and every failure ends on the "error"
 * forward.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.km.forms.AdministrationForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Deactivates a community by changing its state to Deactivated. It takes as a paramater the form,which should contain
 * the community's id and the id of the parent.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class DeactivateCommunityAction extends BaseUpdateAction {

  /**
   * Message key for the success text; the community's name is passed as its single argument.
   */
  private static final String SUCCESS_COMMUNITY_DEACTIVATE = "success.community.deactivate";
  private static final Logger LOG = Logger.getLogger(DeactivateCommunityAction.class);

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
      HttpServletResponse response) {
    ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
    ContentService contentService = ServiceLocator.getContentService(serviceContext);

    AdministrationForm form = (AdministrationForm) actionForm;
    Long id = form.getCommunityIdDeactivate();
    Long forwardId = form.getParentContentId();

    // A form parent equal to the knowledge root is redirected to the community root, and any other
    // value passes unchanged. Because equals is called on the constant, a null parent id stays
    // null.
    if (ContentConstants.KNOWLEDGE_ROOT.equals(forwardId)) {
      forwardId = ContentConstants.COMMUNITY_ROOT;
    }

    // This is set outside the try block, so the error forward gets the same target id as the
    // success forward.
    request.setAttribute("id", forwardId);
    // The user name is read before the try block so the privilege handler below can include it in
    // its log line.
    String username = serviceContext.getIdentity().getIdentity();
    try {

      // Check that the user is an Admin
      if (!ContentActionUtils.isContentAdmin(request.getSession())) {
        // Thrown here so that the PrivilegeException handler logs it and reports the
        // insufficient-privileges code.
        throw new PrivilegeException("User is not a Document Admin");
      }
      Content community = contentService.getVersion(id, ContentConstants.VERSION_CURRENT);
      // 16 is the community content type
      if (community.getType().intValue() != 16) {
        // IllegalArgumentException has no dedicated handler, so a non-community id falls to the
        // generic catch and reports DEACTIVATE_COMMUNITY.
        throw new IllegalArgumentException("The given content id does not reference a community: " + community);
      }
      // A HasChildrenException from this call is reported as the community not being empty.
      contentService.deactivate(id, false);

      // This uses the parent stored on the community, not the form's parent id, and it is skipped
      // when that parent is the knowledge root.
      if (!ContentConstants.KNOWLEDGE_ROOT.equals(community.getParent())) {
        request.setAttribute("parentIds", community.getParent());
      }
      // Refresh all nodes under the parent of the deactivated node.
      request.setAttribute("refreshCommunityNode", Boolean.TRUE);
      addMessage(request, new ActionMessage(SUCCESS_COMMUNITY_DEACTIVATE, community.getName()));

      return mapping.findForward("success");
    } catch (InvalidContentException e) {
      LOG.error("The community with id=" + id + " does not exist or has been deleted.");
      addError(request, ErrorCode.DEACTIVATE_COMMUNITY_INVALID_CONTENT);
    } catch (PrivilegeException e) {
      LOG.error("The user " + username + " does not have sufficient privileges to deactivate "
          + "the community with id=" + id);
      addError(request, ErrorCode.DEACTIVATE_COMMUNITY_INSUFFICIENT_PRIVILEGES);
    } catch (HasChildrenException e) {
      LOG.error("The community with id=" + id + " cannot be deactivated because it's not empty.");
      addError(request, ErrorCode.DEACTIVATE_COMMUNITY_NOT_EMPTY);
    } catch (Exception e) {
      LOG.error("An error occurred while deactivating the Community with id=" + id, e);
      addError(request, ErrorCode.DEACTIVATE_COMMUNITY);
    }
    // Reached only after one of the handlers above has added its error.
    return mapping.findForward("error");
  }
}
