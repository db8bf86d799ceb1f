/*
 * Shows and updates the name, description and creator of a knowledge center. prepare loads the
 * current version by the form's kcId. It fills the form with the version's fields, a localized
 * file-count-and-size string, the creator's display name and whether the caller may modify it,
 * then forwards to "prepare". On failure, prepare adds an error code and returns null. main
 * reloads the current version and applies the form's name, description and, if changed, creator.
 * It writes only those columns and forwards either to an accepted forwardUrl or to "success".
 */
package com.torneno.km.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.asi.PersonalCollabBuilder;
import com.torneno.km.forms.ContentPropertiesForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.util.BundleUtils;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action to accept update and view requests to Knowledge Centers
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class KnowledgeCenterPropertiesAction extends BaseUpdateAction {
  private static final Logger LOG = Logger
      .getLogger(KnowledgeCenterPropertiesAction.class);

  private static final String FORWARD_URL = "forwardUrl"; //$NON-NLS-1$

  /**
   * The pattern always prints two decimals and at least one integer digit, so 0.5 becomes "0.50".
   */
  private static final DecimalFormat TWO_DECIMALS = new DecimalFormat("#0.00"); //$NON-NLS-1$

  public static final String KC_PROPERTIES_BUNDLE =
    "text.java.com.torneno.km.actions.KnowledgeCenterPropertiesAction"; //$NON-NLS-1$
  /**
   * Bundle keys for the labels that follow the file count and the size.
   */
  private static final String FILES = "Files"; //$NON-NLS-1$
  private static final String KB = "KB"; //$NON-NLS-1$

  @Override
  public ActionForward prepare(ActionMapping mapping, ActionForm form,
          HttpServletRequest request, HttpServletResponse response) {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);
    Locale locale = sc.getLocale();

    ContentPropertiesForm mform = (ContentPropertiesForm) form;
    Long kcId = mform.getKcId();
    try {
      KnowledgeCenter kc = (KnowledgeCenter) cs.getVersion(kcId,
          Content.VERSION_CURRENT);
      mform.setContent(kc);
      mform.setName(kc.getName());
      mform.setDescription(kc.getDescription());
      mform.setKcContents(getKcContentsString(kc, locale));
      // When the parent is the knowledge root, the parent name becomes the localized personal
      // collaboration name. It is set on the kc object the form already holds.
      if (kc.getParent().equals(ContentConstants.KNOWLEDGE_ROOT)) {
        kc.setParentName(PersonalCollabBuilder.getPersonalCollabName(locale));
      }
      mform.setNewCreator(kc.getCreator());
      String username = kc.getCreator();
      // The creator is looked up with the administrator service context, not the caller's.
      UserService us = ServiceLocator.getUserService(ServiceLocator.getAdministratorServiceContext());
      User user = us.getUser(username);
      mform.setCreatorDisplayName(user.getFirstName() + " " + user.getLastName()); //$NON-NLS-1$
      // Modification requires access level 3 and a visibility that does not contain 4.
      int accessLevel = cs.getAccessLevel(kc.getId(), 12);
      mform.setCanModify(accessLevel == 3 && (!kc.visibilityContains(4)));
      return mapping.findForward("prepare"); //$NON-NLS-1$
    } catch (InvalidContentException e) {
      LOG.error("The KC with id " + kcId + " is invalid."); //$NON-NLS-1$ //$NON-NLS-2$
      addError(request, ErrorCode.VIEW_KC_PROPS_INVALID_KC, new Object[] {kcId});
    } catch (InvalidVersionException e) {
      LOG.error("The KC with id " + kcId + " doesn't exist."); //$NON-NLS-1$ //$NON-NLS-2$
      addError(request, ErrorCode.KM_INVALID_VERSION, new Object[] {
          Content.VERSION_CURRENT, kcId });
    } catch (PrivilegeException e) {
      User user = (User) request.getSession().getAttribute("upfs"); //$NON-NLS-1$
      String username = user.getUsername();
      LOG.error("User " + username + " does not have enough privileges " + //$NON-NLS-1$ //$NON-NLS-2$
              "to view the porperties of the KC with id " + kcId + "."); //$NON-NLS-1$ //$NON-NLS-2$
      addError(request, ErrorCode.VIEW_KC_PROPS_INSUFFICIENT_PRIVILEGES, new Object[] {
          user.getUsername(), kcId });
    } catch (Exception e) {
      LOG.error("An error occurred when trying to view the KC with id " + //$NON-NLS-1$
      kcId + ". " + e.getMessage()); //$NON-NLS-1$
      addError(request, ErrorCode.VIEW_KC_PROPS, new Object[0]);
    }
    // Reached only after a caught error. Contents are not replaced, and a null forward is
    // returned.
    Decorators.setReplaceContents(request, false);
    return null;
  }

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm form,
          HttpServletRequest request, HttpServletResponse response) {

    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    ContentPropertiesForm mform = (ContentPropertiesForm) form;
    KnowledgeCenter kc = null;
    Long kcId = mform.getKcId();
    String username;
    // The username is needed by every catch branch for logging, so it is read before the try.
    User user = (User) request.getSession().getAttribute("upfs"); //$NON-NLS-1$
    username = user.getUsername();
    try {
      kc = (KnowledgeCenter) cs.getVersion(mform.getKcId(),
          ContentConstants.VERSION_CURRENT);
      kc.setName(mform.getName());
      kc.setDescription(mform.getDescription());
      String newCreator = mform.getNewCreator();
      // By default, only the name and description columns are written.
      Integer[] fields = new Integer[] { ContentConstants.COLUMN_NAME,
              ContentConstants.COLUMN_DESCRIPTION };
      // The creator changes only when the form gives a non-blank name different from the current
      // one. With current "ann", a new value of "bob" adds COLUMN_CREATOR, while "ann" or "  "
      // leaves it out.
      if (StringUtils.isNotBlank(newCreator) && !kc.getCreator().equals(newCreator)) {
        kc.setCreator(newCreator);

        fields = new Integer[] { ContentConstants.COLUMN_NAME,
                ContentConstants.COLUMN_DESCRIPTION,
                ContentConstants.COLUMN_CREATOR };
      }
      // Only the listed columns are updated, with UNIQUE_NONE as the uniqueness option.
      cs.updateFields(kc, fields, ContentConstants.UNIQUE_NONE);

      String forwardUrl = request.getParameter(FORWARD_URL);
      // A non-blank forwardUrl is followed only when UpdateFolderPropertiesAction.isForwardPath
      // accepts it; otherwise the "success" mapping is used.
      if(!StringUtils.isBlank(forwardUrl) && UpdateFolderPropertiesAction.isForwardPath(forwardUrl)) {
        return new ActionForward(forwardUrl);
      }

      // The form's forward id, not kcId, is placed under "id" for the success target.
      request.setAttribute("id", mform.getForwardId()); //$NON-NLS-1$
      return mapping.findForward("success"); //$NON-NLS-1$
    } catch (PrivilegeException e) {
      LOG.error("User " + username + " does not have enough privileges " + //$NON-NLS-1$ //$NON-NLS-2$
              "to update the porperties of the KC with id " + mform.getKcId()); //$NON-NLS-1$
      addError(request,
              ErrorCode.VIEW_KC_PROPS_UPDATE_PRIVILEGES, new Object[] {
                  username, kcId });
    } catch (InvalidContentException e) {
      LOG.error("The KC with id " + kcId + " that the user " + username + //$NON-NLS-1$ //$NON-NLS-2$
              " is trying to update does not exist."); //$NON-NLS-1$
      addError(request, ErrorCode.VIEW_KC_PROPS_INVALID_KC, new Object[0]);
    } catch (Exception e) {
      LOG.error("Unexpected error when the user " + username + //$NON-NLS-1$
                " tried to update the properties of the kc with id " + kcId, e); //$NON-NLS-1$
      addError(request, ErrorCode.VIEW_KC_PROPS_UPDATE, new Object[0]);
    }
    // Every caught failure falls through to here after adding its error code.
    return mapping.findForward("error"); //$NON-NLS-1$
  }

  /**
   * Method that gets the KC's file count and size
   * @param kc The Knowledge Center
   * @param locale The locale used to get the localized strings for the bundle
   * @return The display string
   */
  private String getKcContentsString(KnowledgeCenter kc, Locale locale) {
    // Multiplying by 1.0 forces floating-point division. A size of 2560 gives 2560.0 / 1024 = 2.5,
    // formatted as "2.50", where integer division would give 2. With 3 files the result reads "3
    // <Files>, 2.50 <KB>", with the words taken from the bundle for the locale.
    int kibibyte = 1024;
    ResourceBundle bundle = BundleUtils.getBundle(KC_PROPERTIES_BUNDLE, locale);
    StringBuilder sb = new StringBuilder(kc.getFsidCount().toString() + " "); //$NON-NLS-1$
    sb.append(BundleUtils.getText(bundle, FILES) + ", "); //$NON-NLS-1$
    // A copy per call: one DecimalFormat must not format for two requests at once.
    sb.append(((DecimalFormat) TWO_DECIMALS.clone()).format((kc.getSize().intValue() * 1.0) / kibibyte) +
            " "); //$NON-NLS-1$
    sb.append(BundleUtils.getText(bundle, KB));
    return sb.toString();
  }
}
