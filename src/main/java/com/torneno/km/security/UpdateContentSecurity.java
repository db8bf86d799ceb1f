/*
 * Handles a POST-only Struts action in two steps for editing the security of a Knowledge Center
 * content object. prepare reads the contentId request parameter and requires access level 3. It
 * loads the current version and, from its class (community, knowledge center or folder), picks the
 * security type, template attributes and named forward, then fills the SecurityManagerForm. main
 * relies on the submitted form carrying the object ID and security type, merges the encoded
 * updates into the stored role map and saves it. For knowledge centers it then also updates
 * favorites, approval, search and visibility settings. Errors log and go to the "error" forward.
 */
package com.torneno.km.security;

import com.torneno.asi.components.common.Decorators;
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
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.personalization.User;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

// @EXTERNAL
/**
 * The UpdateContentSecurity is responsible for updating, and preparing the
 * update of, the content security for a content object in Knowledge Center.
 * Besides the update itself, it prepares the attributes needed by the
 * templates which display the content object security specific to that
 * object's content type.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class UpdateContentSecurity extends BaseUpdateAction {
	private static final Logger LOG = Logger.getLogger(UpdateContentSecurity.class.toString());

	/**
	 * Request attribute keys read by the security templates.
	 */
	private static final String IS_SORTING_DISABLED = "isSortingDisabled";
	private static final String BUNDLE_NAME = "bundleName";
	private static final String SECURITY_MANAGER_FORM = "securityManagerForm";
	private static final String KC_SECURITY_RULES = "kcSecurityRules";

	/**
	 * Forward names, one per supported content class, chosen in prepare.
	 */
	private static final String RETURN_KC = "knowledgecenter";
	private static final String RETURN_COMMUNITY = "community";
	private static final String RETURN_FOLDER = "folder";

	/**
	 * Preparation for drawing the correct form.
	 */
	public ActionForward prepare(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		SecurityManagerForm form = (SecurityManagerForm) actionForm;
		// This parse runs before the try block, so a missing or non-numeric contentId throws out
		// of prepare instead of reaching the "error" forward.
		Long contentId = Long.valueOf(request.getParameter("contentId"));
		ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
		ContentService cs = ServiceLocator.getContentService(sc);
		Content content = null;
		// If the content is none of the three handled classes, both securityType and forwardReturn
		// stay empty, yet the form is still filled and the empty forward name is looked up.
		String forwardReturn = "";
		try {

			// Only an administrator of the content (access level 3) may edit its security
			Integer accessLevel = cs.getAccessLevel(contentId, 255);
			if (!accessLevel.equals(3)) {
				// Caught by the PrivilegeException handler below, which reports the user and
				// content ID and returns the "error" forward.
				throw new PrivilegeException("Only administrators can't edit the security of an object");
			}

			content = cs.getVersion(contentId, ContentConstants.VERSION_CURRENT);
			String securityType = "";

			// Depending on which class of Content, set the security type, the
			// request attributes and the forward for that type of object.
			if (content instanceof Community) {
				securityType = "communitySecurity";
				request.setAttribute("contentTypeName", "community");
				request.setAttribute(IS_SORTING_DISABLED, true);
				forwardReturn = RETURN_COMMUNITY;
			} else if (content instanceof KnowledgeCenter) {
				KnowledgeCenter kc = (KnowledgeCenter) content;
				boolean changesRequireApproval = kc.getChangesRequireApproval();
				boolean hideKcFromSearch = !kc.isSearchable();
				boolean userRequiresAccessApproval = kc.isRequiresAccessApproval();
				// The template reads these flags by position: index 0 is access approval, 1 is
				// hidden from search, 2 is changes require approval.
				boolean[] state = { userRequiresAccessApproval, hideKcFromSearch, changesRequireApproval };
				request.setAttribute(KC_SECURITY_RULES, state);
				securityType = "knowledgeCenterSecurity";
				request.setAttribute("contentTypeName", "knowledge center");
				forwardReturn = RETURN_KC;
			} else if (content instanceof KnowledgeFolder) {
				securityType = "folderSecurity";
				request.setAttribute("contentTypeName", "knowledge folder");
				request.setAttribute(IS_SORTING_DISABLED, true);
				forwardReturn = RETURN_FOLDER;
			}

			form.setObjectId(contentId);
			// The same security type string is used as the instance ID, and main later uses it to
			// look up the security configuration.
			form.setInstanceId(securityType);
			form.setSecurityType(securityType);
			form.setParentId(content.getParent());
			request.setAttribute(BUNDLE_NAME, sc.getLocale());
			request.setAttribute("contentName", content.getName());
			request.setAttribute(SECURITY_MANAGER_FORM, form);

		} catch (InvalidContentException ex) {
			LOG.error("The Content bean with id " + contentId + " does not exist.");
			addError(request, ErrorCode.KM_INVALID_CONTENT, new Object[] { contentId });
			return mapping.findForward("error");
		} catch (PrivilegeException ex) {
			// The username here comes from the service context identity, while main reads it from
			// the session instead.
			String username = sc.getIdentity().getIdentity();
			LOG.error("The user " + username + " does not have " + "permission to see the content object with id"
					+ contentId);
			addError(request, ErrorCode.KM_INSUFFICIENT_USER_PRIVILEGES, new Object[] { username, contentId });
			return mapping.findForward("error");
		} catch (Exception e) {
			LOG.error("An error occurred when trying to access the properties " + "of content with id " + contentId, e);
			return mapping.findForward("error");
		}
		return mapping.findForward(forwardReturn);
	}

	/**
	 * Processes the actions for updating the form from the form submission.
	 */
	public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
		ContentService cs = ServiceLocator.getContentService(sc);

		// The adminCs service runs as administrator so favorites can be added for other users
		ContentService adminCs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
		Long contentId = null;
		try {
			SecurityManagerForm form = (SecurityManagerForm) actionForm;
			contentId = form.getObjectId();
			// The stored role map is read first so its members can be compared with the updated
			// map.
			ContentRoleMap originalRoleMap = cs.getRoleMap(contentId, true);
			String updates = form.getUpdates();
			String securityType = form.getSecurityType();
			boolean wasCleared = form.getWasCleared();
			boolean doesInherit = form.getDoesInherit();

			SecurityManagerConfig smc = (SecurityManagerConfig) ConfigObjectRepository
					.getConfigObject(SecurityManagerConfig.class);

			// Members are captured before the update so newly added users can be found afterwards.
			Set<String> originalMembers = originalRoleMap.getAllUsernames();

			ContentRoleMap updatedRoleMap = (ContentRoleMap) SecurityManagerUpdate.updateRoleMap((originalRoleMap),
					updates, doesInherit, wasCleared, smc.getSecurityConfiguration(securityType), sc);
			// The role map is saved before the knowledge center steps, so a failure in them leaves
			// the new role map already stored.
			cs.setRoleMap(contentId, updatedRoleMap, true);

			// For a knowledge center, newly added members get the KC in their favorites, and the
			// access approval, searchability and change approval settings are updated.
			if (securityType.equals("knowledgeCenterSecurity")) {
				// For example, original members {a, b} and updated members {b, c} give
				// addedMembers {c}, the only user who gets the favorite.
				Set<String> addedMembers = updatedRoleMap.getAllUsernames();
				addedMembers.removeAll(originalMembers);

				// add KC as Favorites for new users
				adminCs.addFavoriteForUsers(contentId, addedMembers.toArray(new String[0]));
				KnowledgeCenter kc = (KnowledgeCenter) cs.getVersion(contentId, ContentConstants.VERSION_CURRENT);
				kc.setRequiresAccessApproval(form.isRequiresAccessApproval());

				boolean originallySearchable = kc.isSearchable();
				// The form stores "hide from results", so searchability is its negation.
				kc.setSearchable(!form.isHideKcFromResults());

				// The change-approval checkbox decides whether security value 1 is removed or
				// added; the result is written through COLUMN_SECURITY below.
				if (form.isRequiresChangesApproval()) {
					kc.removeSecurity(1);
				} else {
					kc.addSecurity(1);
				}

				Integer[] fields = { ContentConstants.COLUMN_CHANGES_REQUIRE_APPROVAL,
						ContentConstants.COLUMN_VISIBILITY, ContentConstants.COLUMN_SECURITY };
				// Only the three listed columns are persisted; the other fields of kc are not
				// written by this call.
				cs.updateFields(kc, fields, ContentConstants.UNIQUE_NONE);
				// Propagate visibility to children only when the searchable setting changed
				if (originallySearchable == form.isHideKcFromResults()) {
					if (form.isHideKcFromResults()) {
						cs.updateAllChildrenAndVersionsVisibility(
								contentId,
								false,
								253);
					} else {
						cs.updateAllChildrenAndVersionsVisibility(contentId, true, 2);
					}
				}
			}
		} catch (PrivilegeException ex) {
			// Here the username comes from the "upfs" session attribute, which must hold a User
			// for this handler to complete.
			User user = (User) request.getSession().getAttribute("upfs");
			String username = user.getUsername();
			LOG.error("The User " + username + " does not have " + "permission to get the " + "Content "
					+ "security with id " + contentId);
			addError(request, ErrorCode.KM_INSUFFICIENT_USER_PRIVILEGES, new Object[] { username, contentId });
			return mapping.findForward("error");
		} catch (InvalidContentException ex) {
			LOG.error("The Content with id " + contentId + " to update is invalid.");
			addError(request, ErrorCode.KM_INVALID_CONTENT, new Object[] { contentId });
			return mapping.findForward("error");
		} catch (Exception e) {
			LOG.error("An error occurred when trying to updated the " + "properties of content with id " + contentId,
					e);
			return mapping.findForward("error");
		}
		// On success no forward is returned; the decorator flag is set so the current contents are
		// not replaced.
		Decorators.setReplaceContents(request, false);
		return null;
	}
}
