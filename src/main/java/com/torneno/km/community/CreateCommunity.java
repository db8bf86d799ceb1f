/*
 * Handles a POST-only Struts action that creates a community under a chosen parent. prepare fills
 * the form with the parent's display name. For the communities root it uses a localized label;
 * otherwise it loads the parent and refuses users whose access level on it is not 3. main builds a
 * Community from the form fields, swaps the communities root for the knowledge root as the real
 * parent, and creates it through the content service. Both methods turn invalid-parent, privilege
 * and other failures into request errors and the 'error' forward; success goes to 'prepare' or
 * 'success'.
 */
package com.torneno.km.community;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.i18n.LocaleUtils;
import com.torneno.km.asi.PublicCommunitiesBuilder;
import com.torneno.km.forms.CreateCommunityForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.personalization.User;
import com.torneno.util.BundleUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class CreateCommunity extends BaseUpdateAction {
    private static final String LOG_NAME               = CreateCommunity.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    /**
     * Resource key for the root node's label, read from the bundle of PublicCommunitiesBuilder in
     * the request's locale.
     */
    private static final String COMMUNITIES = "appian.ac.appname.displayname";

    public CreateCommunity() {
        super();
    }

    /**
     * Resolves the parent's name for the creation form. On any failure an error code is added to
     * the request and the 'error' forward is returned instead of 'prepare'.
     */
    protected ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        try {

            CreateCommunityForm ccf = (CreateCommunityForm) form;

            Long parentCommunityId = ccf.getParentCommunityId();
            String parentCommunityName = null;

            // If the user selected the Communities node as the parent, we do not need
            // to perform any additional steps.
            if (parentCommunityId.equals(ContentConstants.COMMUNITY_ROOT)) {
                // The root node has no content to load, so its localized label serves as the
                // parent name and no access check runs on this branch.
                parentCommunityName = BundleUtils.getText(PublicCommunitiesBuilder.class, LocaleUtils
                        .getCurrentLocale(request), COMMUNITIES);
            }
            // Else, if the parent is a standard community, then fetch the name and verify
            // the user's access level on it.
            else {
                ContentService cs = ServiceLocator.getContentService(sc);
                // The parent is loaded before the access check; an InvalidContentException from
                // these calls is reported as CREATE_COMMUNITY_INVALID_PARENT.
                Content community = cs.getVersion(parentCommunityId, ContentConstants.VERSION_CURRENT);
                Integer accessLevel = cs.getAccessLevel(parentCommunityId, 30);
                // Only access level 3 passes; any other level throws PrivilegeException, which the
                // catch below turns into the insufficient-privileges error.
                if (accessLevel.intValue() != 3) {
                    throw new PrivilegeException(
                            "The user "
                                    + sc.getIdentity().getIdentity()
                                    + " does not have sufficient permissions to create a Community inside the "
                                    + "Community with ID=" + parentCommunityId);
                }
                parentCommunityName = community.getName();
            }
            ccf.setParentCommunityName(parentCommunityName);
            
            return mapping.findForward("prepare");
        } catch (InvalidContentException ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The Parent id passed as an argument is Invalid or content does not exist. ");
            }
            addError(request, ErrorCode.CREATE_COMMUNITY_INVALID_PARENT);           
        } catch (PrivilegeException ex) {
            if (LOG.isDebugEnabled()) {
                // Reads the session attribute 'upfs' only when debug logging is on, just to name
                // the user in the message.
                User user = (User) request.getSession().getAttribute("upfs");
                LOG.debug("The User " + user.getUsername() + " do not have permission to create new community.");
            }
            addError(request, ErrorCode.CREATE_COMMUNITY_INSUFFICIENT_PRIVILEGES);
        } catch (Exception e) {
            // Other failures are logged with their stack trace and reported as the generic
            // CREATE_COMMUNITY error.
            LOG.error("An error occurred while retrieving the parent information.", e);
            addError(request, ErrorCode.CREATE_COMMUNITY);
        }
        
        // Reached only after one of the catch blocks has added an error.
        return mapping.findForward("error");
    }

    /**
     * Creates the community from the form and forwards to 'success' with the new id in the
     * request, or to 'error' with an error code.
     */
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        CreateCommunityForm ccf = (CreateCommunityForm) form;
        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        Long parentId = null;

        try {
            // Get the parent community id to display in message if there's an error
            parentId = ccf.getParentCommunityId();
            
            // If the user selected the Communities node as the parent, fix the parent to be the actual root node
            if (parentId.equals(ContentConstants.COMMUNITY_ROOT)){
                // For example, choosing COMMUNITY_ROOT makes KNOWLEDGE_ROOT the parent and leaves
                // 'parentIds' unset; any other id is kept as the parent and also exposed as
                // 'parentIds'.
                parentId = ContentConstants.KNOWLEDGE_ROOT;
            }
            else{
                request.setAttribute("parentIds", parentId);
            }
            Content community = new Community();
            // Set the content parent
            community.setParent(parentId);

            // Set the type and name of the content
            community.setType(16);
            community.setName(ccf.getName());

            // Set the description of the content
            community.setDescription(ccf.getDescription());
            community.setVisibility(35);

            // Add default security for the community.
            community.addSecurity(16);
            community.addSecurity(8);
            community.addSecurity(128);

            ContentService cs = ServiceLocator.getContentService(sc);
            // The id returned by create is put in the request as 'id' for the success view.
            Long newCommunityID = cs.create(community,ContentConstants.UNIQUE_NONE);

            request.setAttribute("id", newCommunityID);
            // Add refresh type so tree gets refreshed properly.
            request.setAttribute("hierarchyAddedCommunity",true);
            return mapping.findForward("success");
        } catch (InvalidContentException e) {
            // parentId may already be the substituted KNOWLEDGE_ROOT here, so the logged id can
            // differ from the one on the form.
            LOG.debug("Could not create community under parent with id=" + parentId + ". Content object does not exist or was deleted.");
            addError(request, ErrorCode.CREATE_COMMUNITY_INVALID_PARENT);            
        } catch (PrivilegeException ex) {
            LOG.debug("The user " + sc.getIdentity().getIdentity() + " do not have sufficent permissions to create the community.");
            addError(request, ErrorCode.CREATE_COMMUNITY_INSUFFICIENT_PRIVILEGES);
        } catch (Exception e) {
            LOG.error("An error occurred while creating the Community.", e);
            addError(request, ErrorCode.CREATE_COMMUNITY);
        }
        
        return mapping.findForward("error");
    }
}
