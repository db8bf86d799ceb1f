/*
 * Handles a user's answer to an invitation into a knowledge center. On "Accepted", the invitation
 * is first checked against the current user's notifications. The user is then added as a reader by
 * editing the center's role map under the sender's service context. Whether the answer was
 * accepted or declined, a notification carrying the responder, message, center id and name is sent
 * back to the sender. The final forward depends only on the submitted status.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.InviteToKnowledgeCenterForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.services.exceptions.ServiceException;
import com.torneno.suiteapi.collaboration.CollaborationRoleMap;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.portal.PortalNotificationService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods( SupportedHttpMethods.Method.POST )
public class ProcessInvitationToKnowledgeCenter extends BaseUpdateAction
{
  private static final String LOG_NAME = ProcessInvitationToKnowledgeCenter.class.getName();
  private static final Logger LOG = Logger.getLogger( LOG_NAME );

  /**
   * Attribute keys for the reply notification map. KCID is also the key matched against incoming
   * invitation attributes.
   */
  private final static String SENDER = "sender";
  private final static String MESSAGE = "message";
  private final static String KCNAME = "kcname";
  private final static String KCID = "kcid";

    @Override
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
    InviteToKnowledgeCenterForm itkcf = (InviteToKnowledgeCenterForm) actionForm;
    // Resolved from the parameter, request attribute or form, in that order; see getKcId.
    Long kcId = getKcId(request, itkcf);
    User su = (User) request.getSession().getAttribute("upfs");
    String[] invitationSender = {itkcf.getSender()};
    String invitationResponse = "";

	if (itkcf.getStatus().equals("Accepted"))
	{
      KnowledgeCenterService kcs = null;

      try
      {
        // Only an invitation that the sender sent to this user for this knowledge center is accepted.
        boolean invited = false;
        // Every notification of the current user is scanned and the results are OR-ed together.
        // One notification that has type SENT_INVITATION, the same sender and an equal kcId
        // attribute is enough. The attribute must equal the Long id for equals() to match.
        for (PortalNotificationService.Notification n : ServiceLocator.getPortalNotificationService(
            WebServiceContextFactory.getServiceContext(request)).getNotifications())
          invited |= "SENT_INVITATION".equals(n.getType()) && itkcf.getSender().equals(n.getSender()) && kcId.equals(n.getAttributes().get(KCID));
        if (!invited)
          return mapping.findForward("error");
    	// This context is built for the sender, not the request user, so the role map is read and
    	// written with the inviter's identity.
    	ServiceContext sc = WebServiceContextFactory.getServiceContext(itkcf.getSender());
        kcs = ServiceLocator.getKnowledgeCenterService(sc);
        CollaborationRoleMap crm = kcs.getRoleMapForKnowledgeCenter(kcId);
        // The responder is added as a reader to the fetched map, and the whole map is then written
        // back. Without the set call the change would not be stored.
        crm.addReaders(new String[] {su.getUsername()});
        kcs.setRoleMapForKnowledgeCenter(kcId, crm);
        invitationResponse = "INVITATION_ACCEPTED";
      }
      catch (Exception se)
      {
        LOG.error("Error occurred while granting user access to Knowledge Center ", se);
        return mapping.findForward("error");
      }
	}
    else if (itkcf.getStatus().equals("Declined"))
	{
      invitationResponse = "INVITATION_DECLINED";
	}

    // Let the inviter know the invitation was accepted or declined
    Map m = new HashMap();
    m.put(SENDER, su.getUsername());
    m.put(MESSAGE, itkcf.getMsg());
    m.put(KCID, kcId);
    m.put(KCNAME, itkcf.getKcName());

    PortalNotificationService pns = null;

    try
    {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      pns = ServiceLocator.getPortalNotificationService(sc);
      // The only recipient is the original sender; the empty Long array is passed as the second
      // recipient argument.
      pns.notify(invitationSender, new Long[0], "Collaboration", invitationResponse, m);
    }
    catch (ServiceException se)
    {
      LOG.error("An error occurred while notifying the inviter to the Knowledge Center " , se);
    }
    catch (Exception se)
    {
      LOG.error("An error occurred while notifying the inviter to the Knowledge Center " , se);
    }

    request.setAttribute("id", kcId);
	// Any status other than "Accepted", including "Declined", goes to "no_access".
	if (itkcf.getStatus().equals("Accepted")) {
	  return mapping.findForward("success");
	} else {
	  return mapping.findForward("no_access");
	}
  }

  /**
   * Precedence example: a request with parameter kcId=42 and form kcId 7 yields 42. With neither a
   * parameter nor an attribute, the form value is used. Null is returned when all three are
   * absent. A non-numeric parameter throws NumberFormatException.
   */
  private Long getKcId(HttpServletRequest request, InviteToKnowledgeCenterForm form) throws NumberFormatException
  {
    if (request.getParameter("kcId") != null)  {
      return new Long(request.getParameter("kcId"));
    }

    if (request.getAttribute("kcId") != null)  {
      return (Long) request.getAttribute("kcId");
    }

    if (form.getKcId() != null)
      return form.getKcId();

    return null;
  }
}
