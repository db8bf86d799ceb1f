/*
 * Sends invitations to a knowledge center to the users and groups chosen in a people picker. main
 * gets the portal notification service from the request's service context. It reads the picked
 * user ids and group ids from the picker bound to the "pickerresults" property. It then builds a
 * map of sender, trimmed subject, message, knowledge center id and name, and passes it to the
 * service with the "Collaboration" category and the "SENT_INVITATION" event. Success forwards to
 * "success". Any exception, including a malformed kcId, is logged and forwards to "error".
 */
package com.torneno.km.actions;

import com.torneno.ap2.PeoplePicker;
import com.torneno.ap2.PortalRequest;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.InviteToKnowledgeCenterForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.portal.PortalNotificationService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class InviteToKnowledgeCenter extends BaseUpdateAction {
  private static final String LOG_NAME = InviteToKnowledgeCenter.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * These five constants are the keys of the parameter map handed to the notification service.
   */
  private static final String SENDER = "sender";
  private static final String SUBJECT = "subject";
  private static final String MSG = "message";
  private static final String KCID = "kcid";
  private static final String KCNAME = "kcname";

  private static final String PICKER_PROPERTY = "pickerresults";


  @Override
  public ActionForward main(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
  {
      PortalNotificationService pns = null;
        try {
          ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            pns = ServiceLocator.getPortalNotificationService(sc);


          InviteToKnowledgeCenterForm mform = (InviteToKnowledgeCenterForm) form;
          PeoplePicker pp = new PeoplePicker(request, PICKER_PROPERTY);
          String[] userIds = pp.getUsers();
          Long[] groupIds = pp.getGroups();
          // A null subject becomes the empty string. Other subjects lose leading and trailing
          // white space, so "  Hi " is sent as "Hi".
          String subject = (mform.getSubject()==null) ? "" : mform.getSubject().trim();

          //Person inviting the user(s)
          PortalRequest pr = PortalRequest.retrievePortalRequest( request );

          //Send invites to users
          Map map = new HashMap();
          map.put(SENDER, pr.getUser());
          map.put(SUBJECT, subject);
          map.put(MSG, mform.getMsg());
          map.put(KCID, getKcId(request, mform));
          map.put(KCNAME, mform.getKcName());
          pns.notify(userIds, groupIds, "Collaboration", "SENT_INVITATION", map);
          return mapping.findForward("success");
        } catch (Exception e) {
            LOG.error( e, e );
            return mapping.findForward( "error" );
        }
  }

  //////////////////////
  // Private Methods  //
  ////////////////////

  //trying to get the kcid from 3 different places, starting from the URl...
  private Long getKcId(HttpServletRequest request, InviteToKnowledgeCenterForm form) throws NumberFormatException {
      // Checks the "kcId" request parameter first, then a Long request attribute, then the form,
      // and returns null if none is set. A parameter such as "12x" throws NumberFormatException,
      // which main catches.
      if (request.getParameter("kcId") != null) //$NON-NLS-1$
          return new Long(request.getParameter("kcId")); //$NON-NLS-1$
      else if (request.getAttribute("kcId") != null) //$NON-NLS-1$
          return (Long) request.getAttribute("kcId"); //$NON-NLS-1$
      else if (form.getKcId() != null)
          return form.getKcId();
      else
          return null;
  }
}
