package com.torneno.km.knowledgecenter;

import com.torneno.ac.util.AdminUtil;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.actions.SecurityManagerUpdate;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidNotificationTypeException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.portal.PortalNotificationService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(value = {
    SupportedHttpMethods.Method.POST
})
public class UpdatePendingAccessRequests extends BaseUpdateAction {

  private static final Logger LOG = Logger.getLogger(UpdatePendingAccessRequests.class);
  /** The key where the sender will be setted in the attributes map. **/
  private static final String SENDER = "sender";
  /** The key where the KC name will be setted in the attributes map. **/
  private static final String KC_NAME = "kcname";
  /** The key where the KC id will be setted in the attributes map. **/
  private static final String KC_ID = "kcid";
  /**  The key where the time sent will be setted in the attributes map. **/
  private static final String TIME_SENT = "timesent";
  /** Security manager form name. **/
  private static final String SECURITY_MANAGER_FORM = "securityManagerForm";
  private static final String IS_SORTING_DISABLED = "isSortingDisabled";
  private static final String KC_ACCESS_REQUEST = "knowledgeCenterAccessSecurity";


  /**
   * Prepares the security manager form to show the pending access requests
   * of the given content.
   **/
  @Override
  public ActionForward prepare(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, HttpServletResponse response) {
    Long contentId = null;
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);
    SecurityManagerForm form = (SecurityManagerForm) actionForm;
    try {
      // A missing or malformed contentId throws NumberFormatException, which falls to the generic
      // catch below with contentId still null.
      contentId = Long.valueOf(request.getParameter("contentId"));
      // This read checks that the content exists and that the viewer can see it before the form is
      // filled.
      Content content = cs.getVersion(contentId,
          ContentConstants.VERSION_CURRENT);
      form.setObjectId(contentId);
      // Both the instance id and the security type point to the knowledge center access
      // configuration, which PendingAccessRequest reads back through the form.
      form.setInstanceId(KC_ACCESS_REQUEST);
      form.setSecurityType(KC_ACCESS_REQUEST);
      request.setAttribute("contentName", content.getName());
      request.setAttribute(IS_SORTING_DISABLED, true);
      request.setAttribute(SECURITY_MANAGER_FORM, form);
    } catch (InvalidContentException e) {
      LOG.error("The Content with id " + contentId + " is invalid or does not "
          + "exist.");
      addError(request, ErrorCode.KM_INVALID_CONTENT, new Object[] {
          contentId
      });
      return mapping.findForward("error");
    } catch (PrivilegeException e) {
      String username = sc.getIdentity().getIdentity();
      LOG.error("The User " + username + " does not have permission to  "
          + "view the content with id " + contentId);
      addError(request, ErrorCode.KM_INSUFFICIENT_USER_PRIVILEGES, new Object[] {
          username, contentId
      });
      return mapping.findForward("error");
    } catch (Exception e) {
      LOG.error("Can't view the pending access requests for content with id "
          + contentId, e);
      return mapping.findForward("error");
    }
    return mapping.findForward("prepare");
  }

  /**
   * Update the access request of the KC, approving or rejecting each user.
   **/
  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, HttpServletResponse response) {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    SecurityManagerForm form = (SecurityManagerForm) actionForm;
    Long kcId = form.getObjectId();
    String jsonStringUpdates = form.getUpdates();
    // Builds a role map from the submitted updates.
    ContentRoleMap roleMap = new ContentRoleMap();
    // Security flag 1 is set on the submitted map before the updates are applied to it.
    roleMap.setSecurity(1);
    SecurityManagerConfig smc = (SecurityManagerConfig) ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class);
    // The JSON updates from the grid fill the map with the roles chosen for each pending user.
    roleMap = (ContentRoleMap) SecurityManagerUpdate.updateRoleMap(
        roleMap, jsonStringUpdates, false, false,
        smc.getSecurityConfiguration(KC_ACCESS_REQUEST), sc);
    try {
      // Sending the notifications and setting the roles to the users.
      approveOrRejectUsers(kcId, roleMap, sc);
    } catch (InvalidNotificationTypeException e) {
      LOG.error("Couldn't notify the user of his approval/rejection to the "
          + "KC with id " + kcId, e);
      return mapping.findForward("error");
    } catch (IllegalArgumentException e) {
      LOG.error("The PortalNotificationService threw an exception when trying to"
          + " send the NOTIFICATION_APPLICATION", e);
      return mapping.findForward("error");
    } catch (InvalidVersionException e) {
      LOG.error("Couldn't get the current version for the KC with id " + kcId, e);
      return mapping.findForward("error");
    } catch (InvalidContentException e) {
      LOG.error("Can't update access requests for KC with id " + kcId
          + " because is invalid.");
      addError(request, ErrorCode.KM_INVALID_CONTENT, new Object[] {
          kcId
      });
      return mapping.findForward("error");
    } catch (PrivilegeException e) {
      String username = sc.getIdentity().getIdentity();
      LOG.error("The user " + username + " does not have enough permissions to "
          + "update the KC with id " + kcId);
      addError(request, ErrorCode.KM_INSUFFICIENT_USER_PRIVILEGES, new Object[] {
          username, kcId
      });
      return mapping.findForward("error");
    } catch (Exception e) {
      LOG.error("Can't update the pending access requests for content " + kcId, e);
      return mapping.findForward("error");
    }
    request.setAttribute("id", kcId.toString());
    return mapping.findForward("success");
  }

  /**
   * Sends the notifications to the users and set the corresponding roles.
   * @param kcId The Knowledge Center id.
   * @param roleMap The role map to get the users to be approved and rejected.
   * @param sc The service context, used to get other services.
   * @throws InvalidContentException The content passed as parameter is invalid.
   * @throws InvalidUserException A user could not be resolved.
   * @throws PrivilegeException Insufficient privileges for the user.
   * @throws InvalidVersionException Couldn't get the current version for the content.
   * @throws InvalidNotificationTypeException Notification type is invalid.
   * @throws IllegalArgumentException The PortalNotificationService threw an exception when trying to
   *  send the NOTIFICATION_APPLICATION.
   */
  protected static void approveOrRejectUsers(Long kcId, ContentRoleMap roleMap, ServiceContext sc)
      throws InvalidContentException, InvalidUserException, PrivilegeException, InvalidVersionException, InvalidNotificationTypeException, IllegalArgumentException {
    PortalNotificationService pns = ServiceLocator.getPortalNotificationService(sc);
    ContentService cs = ServiceLocator.getContentService(sc);
    ContentService adminCs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
    // Each role is read only for "users" actors; any group entries in the submitted map are
    // ignored.
    String[] admins = (String[]) roleMap.getActorsInRole("administrators", "users");
    String[] editors = (String[]) roleMap.getActorsInRole("authors", "users");
    String[] readers = (String[]) roleMap.getActorsInRole("readers", "users");
    String[] denied = (String[]) roleMap.getActorsInRole("denyAdministrators", "users");
    // Everyone granted any of the three roles counts as approved and is notified once as a single
    // batch.
    String[] approvedUsers = (String[]) ArrayUtils.addAll(ArrayUtils.addAll(admins, editors), readers);
    Map<String, Object> notificationAttributes = new HashMap<String, Object>();
    notificationAttributes.put(SENDER, (sc.getIdentity().getIdentity()));
    notificationAttributes.put(KC_ID, kcId);
    notificationAttributes.put(TIME_SENT, AdminUtil.getCurrentTime());
    // The current role map is loaded and extended, so existing permissions are kept rather than
    // replaced by the submitted ones.
    ContentRoleMap kcRoleMap = cs.getRoleMap(kcId, false);
    kcRoleMap.addAdministrators(admins);
    kcRoleMap.addAuthors(editors);
    kcRoleMap.addReaders(readers);
    // The role map is saved before favorites and notifications, so a later failure leaves access
    // already granted.
    cs.setRoleMap(kcId, kcRoleMap, true);
    // Favorites are added through the administrator context because they are written into other
    // users' lists.
    adminCs.addFavoriteForUsers(kcId, approvedUsers);
    // The name is added only after the role update, so the notification attributes are complete
    // just before sending.
    notificationAttributes.put(KC_NAME, cs.getVersion(kcId, Content.VERSION_CURRENT).getName());
    // The approval notice is sent even when no users were approved.
    pns.notify(approvedUsers, new Long[] {}, "Collaboration", "ACCESS_APPROVED", notificationAttributes);
    // Rejection and its notice happen only when someone is denied, and both reuse the same
    // attributes as the approval notice.
    if (denied.length > 0) {
      cs.rejectUsers(kcId, denied);
      pns.notify(denied, new Long[] {}, "Collaboration", "ACCESS_REJECTED", notificationAttributes);
    }
  }
}
