/*
 * Reactivates a community and its inactive descendants, for content administrators only. The
 * community id comes from the administration form. Its current version is loaded and its type
 * checked, then the community is reactivated, followed by every inactive id beneath it. Each
 * failure is mapped to its own error code and forwarded to "error", and success adds a message
 * naming the community.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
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
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

@SupportedHttpMethods( SupportedHttpMethods.Method.POST )
public class ReactivateCommunityAction extends BaseViewAction
{
  private static final String SUCCESS_COMMUNITY_REACTIVATE = "success.community.reactivate";
  private static final Logger LOG = Logger.getLogger(ReactivateCommunityAction.class);

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    AdministrationForm form = (AdministrationForm) actionForm;
    Long id = form.getCommunityIdReactivate();
    String username = sc.getIdentity().getIdentity();

    try
    {
      // The admin check runs before any content is read. A PrivilegeException is thrown so that it
      // lands in the same handler as privilege errors raised by the service.
      if (!ContentActionUtils.isContentAdmin(request.getSession()))
      {
        throw new PrivilegeException("User is not a Document Admin");
      }

      Content community = cs.getVersion(id, ContentConstants.VERSION_CURRENT);

      // Only community content may be reactivated here
      if (community.getType().intValue() != 16)
      {
        // A wrong type is reported through the invalid-content handler, the same as a missing
        // community.
        throw new InvalidContentException();
      }

      // Reactivate the community
      cs.reactivate(id);

      // Reactivate the community children
      Long[] children = cs.getInactiveIds(id, new ContentFilter(255));
      cs.reactivate(children);

      // Build the message and forward
      addMessage(request, new ActionMessage(SUCCESS_COMMUNITY_REACTIVATE, community.getName()));
      return mapping.findForward("success");
    }
    catch (InvalidContentException e)
    {
      LOG.debug("The community with id=" + id + " does not exist or has been deleted.");
      addError(request, ErrorCode.REACTIVATE_COMMUNITY_INVALID_CONTENT);
    }
    catch (PrivilegeException e)
    {
      LOG.debug("The user " + username + " does not have sufficient privileges to reactivate " +
        "the community with id=" + id);
      addError(request, ErrorCode.REACTIVATE_COMMUNITY_INSUFFICIENT_PRIVILEGES);
    }
    catch (Exception e)
    {
      LOG.error("An error occurred while reactivating the Community with id=" + id, e);
      addError(request, ErrorCode.REACTIVATE_COMMUNITY);
    }
    // Reached only after one of the handlers has added an error.
    return mapping.findForward("error");
  }
}
