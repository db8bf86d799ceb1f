/*
 * Struts action that creates a knowledge center under a community, or a personal one when the
 * parent is the knowledge root. prepare checks the user's access to the parent and passes its id
 * and name to the form page. main builds the knowledge center from the submitted KcPropertiesForm,
 * stores it through the ContentService, adds it to the creator's favorites and passes the new id
 * and type to the view. Both methods read the current user from the "upfs" session attribute.
 */
package com.torneno.km.knowledgecenter;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.i18n.LocaleUtils;
import com.torneno.km.asi.PersonalCollabBuilder;
import com.torneno.km.forms.KcPropertiesForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.CommunityKnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.PersonalKnowledgeCenter;
import com.torneno.suiteapi.personalization.User;
import com.torneno.util.BundleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * POST is the only method listed for this action.
 */
@SupportedHttpMethods(value = {
    SupportedHttpMethods.Method.POST
})
public class CreateKnowledgeCenter extends BaseUpdateAction {

  // These three keys are matched against the checkbox values that main reads from
  // form.getSecuritySettings().
  private static final String REQUIRES_ACCESS_APPROVAL = "requiresAccessApproval";
  private static final String HIDE_KC_FROM_RESULTS = "hideKcFromResults";
  private static final String CHANGES_REQUIRE_APPROVAL = "requiresChangesApproval";
  private static final String COMMUNITY_NAME = "communityName";
  private static final String LOG_NAME = CreateKnowledgeCenter.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);
  // Bundle key for the display name used when the parent is the knowledge root, which has no
  // content name to read.
  private static final String MESSAGE_BUNDLE = "message.ac.privateSecName";

  @Override
  protected ActionForward prepare(ActionMapping mapping,
      ActionForm actionForm, HttpServletRequest request,
      HttpServletResponse response) {
    // Get services context.
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    // This parse is outside the try, so a missing or non-numeric id throws NumberFormatException
    // out of prepare instead of reaching the error forward.
    Long parentCommunityId = Long.valueOf(request.getParameter("id"));
    User user = (User) request.getSession().getAttribute("upfs");
    String username = user.getUsername();
    // Getting the name of the parent community.
    String parentCommunityName;
    // A knowledge-root parent skips the access check and takes its name from the localized bundle.
    if (ContentConstants.KNOWLEDGE_ROOT.equals(parentCommunityId)) {
      //Getting the name of the parent community.
      parentCommunityName = BundleUtils.getText(PersonalCollabBuilder.class,
          LocaleUtils.getCurrentLocale(request), MESSAGE_BUNDLE);
    } else {
      // Getting the ContentService object.
      ContentService cs = ServiceLocator.getContentService(sc);
      int accessLevel;
      try {
        // Getting access level of the parent community to check if
        // it can create a KC in this parent community.
        accessLevel = cs.getAccessLevel(parentCommunityId, 30);
        // Any access level other than 3 counts as too few privileges; throwing here sends it to
        // the same catch as a PrivilegeException from the service, so both cases log and report
        // alike.
        if (accessLevel != 3) {
          throw new PrivilegeException();
        }
        Content parentCommunity = cs.getVersion(parentCommunityId,
            ContentConstants.VERSION_CURRENT);
        // The parent community name.
        parentCommunityName = parentCommunity.getName();
      } catch (PrivilegeException e) {
        LOG.error("The user (" + username + ") does not have enough privileges "
            + "to create a knowledge center in the community with id "
            + parentCommunityId);
        addError(request, ErrorCode.KM_INSUFFICIENT_USER_PRIVILEGES, new Object[] {
            username, parentCommunityId.toString()
        });
        return mapping.findForward("error");
      } catch (Exception e) {
        LOG.error("An error happened when user " + username + " tried to access "
            + "the parent community with id: " + parentCommunityId + ", "
            + e.getMessage());
        addError(request, ErrorCode.KM_INVALID_CONTENT, new Object[] {
            parentCommunityId.toString()
          });
        return mapping.findForward("error");
      }
    }
    // The form page reads the parent id and name from these attributes.
    request.setAttribute("id", parentCommunityId);
    request.setAttribute(COMMUNITY_NAME, parentCommunityName);
    return mapping.findForward("prepare");
  }

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, HttpServletResponse response) {
    // Get services context.
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    // The new knowledge center instance.
    KnowledgeCenter kc;
    // Getting the action form.
    KcPropertiesForm form = (KcPropertiesForm) actionForm;
    // The id of the parent community.
    Long parentCommunityId;
    // Reading the parent community id.
    parentCommunityId = form.getCommunityId();
    // Creating the KC based on is a community KC or a private KC.
    if (parentCommunityId.equals(ContentConstants.KNOWLEDGE_ROOT)) {
      // The parent decides the kind: the knowledge root gives a personal center of type 4, and any
      // other id gives a community center of type 8.
      kc = new PersonalKnowledgeCenter();
      kc.setType(4);
    } else {
      kc = new CommunityKnowledgeCenter();
      kc.setType(8);
    }
    kc.setName(form.getKcName());
    kc.setDescription(form.getDescription());
    kc.setParent(parentCommunityId);
    // Reading checkbox security values.
    String[] settings = form.getSecuritySettings();
    // Starts empty so the contains checks below still work when no checkbox was ticked and the
    // form returns null.
    List<String> security = new ArrayList<String>();
    if (settings != null) {
      // Arrays.asList gives a fixed-size view of the form array, which the code below only reads.
      security = Arrays.asList(settings);
    }
    // Setting values read from the form into the content.
    kc.setRequiresAccessApproval(security.contains(REQUIRES_ACCESS_APPROVAL));
    // The checkbox has the inverse meaning: ticking "hideKcFromResults" makes the center
    // unsearchable.
    kc.setSearchable(!security.contains(HIDE_KC_FROM_RESULTS));
    // Security value 1 is removed when "requiresChangesApproval" is ticked and added otherwise.
    // For example, settings {"hideKcFromResults"} give searchable false, no access approval and
    // security 1 added.
    if (security.contains(CHANGES_REQUIRE_APPROVAL)) {
      kc.removeSecurity(1);
    } else {
      kc.addSecurity(1);
    }
    // Get the ContentService object.
    ContentService cs = ServiceLocator.getContentService(sc);
    Long kcId = null;
    User user = (User) request.getSession().getAttribute("upfs");
    String username = user.getUsername();
    try {
      // addFavorite runs only after create returns the new id. If addFavorite throws, the center
      // already exists but the user still gets the error forward.
      kcId = cs.create(kc, ContentConstants.UNIQUE_NONE);
      // Add the KC to the creator's favorites list.
      cs.addFavorite(kcId);
    } catch (InvalidContentException e) {
      LOG.error("Trying to create an invalid knowledge center.");
      addError(request, ErrorCode.KM_INVALID_CONTENT, new Object[] {});
      return mapping.findForward("error");
    } catch (StorageLimitException e) {
      LOG.error("User storage limit exceeded, creation of knowledge center failed.");
      addError(request, ErrorCode.KM_STORAGE_LIMIT, new Object[] {});
      return mapping.findForward("error");
    } catch (PrivilegeException e) {
      LOG.error("The user (" + username + ") does not have enough privileges to"
          + " create a knowledge center in the community " + parentCommunityId);
      addError(request, ErrorCode.KM_INSUFFICIENT_USER_PRIVILEGES, new Object[] {
          username, parentCommunityId.toString()
      });
      return mapping.findForward("error");
    } catch (Exception e) {
      // Unlike the branches above, this one adds no error message, so the error page receives
      // nothing from this action.
      LOG.error(e, e);
      return mapping.findForward("error");
    }
    // Tells to the view that the request was made.
    request.setAttribute("hierarchyAddedKC", true);
    // The view reads the parent id, content type and new id to place the new center in the
    // hierarchy.
    request.setAttribute("parentIds", parentCommunityId);
    request.setAttribute("contentType", kc.getType());
    request.setAttribute("id", kcId);
    return mapping.findForward("success");
  }
}
