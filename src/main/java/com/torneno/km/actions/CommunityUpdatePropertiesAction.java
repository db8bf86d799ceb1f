/*
 * Shows and saves a community's name and description. prepare loads the current version of the
 * community named by the form's communityId, copies its name, id, description and parent into the
 * form, and works out whether editing is allowed. main reloads the current version, overwrites
 * only the name and description from the form, and writes just those two columns back. Both
 * methods map invalid-content, privilege and other failures to separate error codes and the
 * "error" forward.
 */
package com.torneno.km.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.CreateCommunityForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Community;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class CommunityUpdatePropertiesAction extends BaseUpdateAction {

  private static final Logger LOG = Logger.getLogger(CommunityUpdatePropertiesAction.class);

  public ActionForward prepare(ActionMapping mapping, ActionForm actionForm, 
      HttpServletRequest request, HttpServletResponse response) {
    
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    // Declared outside the try so each catch block can log it; it stays null if the failure
    // happens before the form is read.
    Long communityId = null;
    String username = sc.getIdentity().getIdentity();

    try {
      ContentService cs = ServiceLocator.getContentService(sc);

      CreateCommunityForm form = (CreateCommunityForm) actionForm;
      communityId = form.getCommunityId();

      // A content item that is not a Community fails this cast and is reported through the generic
      // catch with VIEW_COMMUNITY_PROPS.
      Community community = (Community) cs.getVersion(communityId, ContentConstants.VERSION_CURRENT);

      form.setName(community.getName());
      form.setCommunityId(community.getId());
      form.setDescription(community.getDescription());
      form.setParentCommunityId(community.getParent());

      // canEdit ends up true only when this access level is exactly 3 and the community's
      // visibility does not contain 4. With level 3 and visibility containing 4, the form's
      // canEdit is false.
      Integer al = cs.getAccessLevel(communityId, 16);
      boolean canEdit = al.intValue() == 3;

      form.setCanEdit(canEdit && !community.visibilityContains(4));

      // prepare itself needs no edit rights; the access level only sets the form flag.
      return mapping.findForward("prepare");
    }
    catch(InvalidContentException e) {
      LOG.debug("The Community with ID=" + communityId + "does not exist. Cannot view its properties.");
      this.addError(request, ErrorCode.VIEW_COMMUNITY_PROPS_INVALID_COMMUNITY);
    }
    catch(PrivilegeException e) {
      LOG.debug("The user " + username + "does not have sufficient privileges to view the "
          + "properties of the Community with ID=" + communityId);
      this.addError(request, ErrorCode.VIEW_COMMUNITY_PROPS_INSUFFICIENT_PRIVILEGES);
    }
    catch(Exception e) {
      LOG.error("An error occurred while retrieving the properties " + 
          "for the Community with ID=" + communityId, e);
      this.addError(request, ErrorCode.VIEW_COMMUNITY_PROPS);
    }
    
    return mapping.findForward("error");
  }

  public ActionForward main(ActionMapping mapping, ActionForm actionForm, 
      HttpServletRequest request, HttpServletResponse response) {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    CreateCommunityForm form = (CreateCommunityForm) actionForm;
    Long communityId = null;
    String username = sc.getIdentity().getIdentity();

    try {
      ContentService cs = ServiceLocator.getContentService(sc);

      communityId = form.getCommunityId();
      // Loading the current version first means the object passed to updateFields keeps its stored
      // values for everything except name and description.
      Community community = (Community) cs.getVersion(form.getCommunityId(), ContentConstants.VERSION_CURRENT);
      community.setName(form.getName());
      community.setDescription(form.getDescription());
      // Only these two columns are passed, so updateFields is asked to write just the name and
      // description.
      Integer[] fields = {
          ContentConstants.COLUMN_NAME,
          ContentConstants.COLUMN_DESCRIPTION
      };
      cs.updateFields(community, fields, ContentConstants.UNIQUE_NONE);

      // the knowledge root forwards to the community root
      Long forwardId = form.getForwardId();
      if(ContentConstants.KNOWLEDGE_ROOT.equals(forwardId)) {
        forwardId = ContentConstants.COMMUNITY_ROOT;
      }
      
      // The possibly substituted id goes to the success forward as the "id" request attribute. Any
      // other forward id, including null, passes through unchanged.
      request.setAttribute("id", forwardId);

      Decorators.setBackgroundTarget(request, "environmentContent");
      
      return mapping.findForward("success");
    }
    catch(InvalidContentException e) {
      LOG.debug("The Community with ID=" + communityId + 
          "does not exist or has been deleted. Cannot update its properties.");
      this.addError(request, ErrorCode.VIEW_COMMUNITY_PROPS_INVALID_COMMUNITY);
    }
    catch(PrivilegeException e) {
      LOG.debug("The user " + username + "does not have enough privileges to update the properties " + 
          "of the Community with ID=" + communityId);
      this.addError(request, ErrorCode.VIEW_COMMUNITY_PROPS_UPDATE_PRIVILEGES);
    }
    catch(Exception e) {
      LOG.error("An error occurred while retrieving the properties " +
          "for the Community with ID=" + communityId, e);
      this.addError(request, ErrorCode.VIEW_COMMUNITY_PROPS_UPDATE);
    }
    return mapping.findForward("error");
  }
}
