/*
 * Edits a document's name and description in three overridden steps. validate rejects invalid
 * names, prepare loads the current version into the form and decides whether it may be modified,
 * and main saves only the fields that differ from the stored document. Both prepare and main map
 * lookup, privilege and other failures to error codes. On failure, and in main when nothing
 * changed, they return null after setting decorators.
 */
package com.torneno.km.actions;

import com.torneno.ac.util.ActionUtils;
import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.ContentPropertiesForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods( SupportedHttpMethods.Method.POST )
public class UpdateDocumentPropertiesAction extends BaseUpdateAction
{
  private static final String LOG_NAME = UpdateDocumentPropertiesAction.class.getName();
  private static final Logger LOG = Logger.getLogger( LOG_NAME );
  /**
   * A stored name starting with this prefix marks the name as an i18n key.
   */
  private static final String I18N_KEY_PREFIX = "##!";

  /**
   * An empty ActionErrors result means the name passed. An invalid name adds an error under "name"
   * with the name and document id as message arguments, and sets request attribute currentStep to
   * 1.
   */
  @Override
  protected ActionErrors validate(ActionMapping mapping, ActionForm form, HttpServletRequest request, String currentStep)
  {
    ActionErrors errors = new ActionErrors();
    ContentPropertiesForm contentPropertiesForm = (ContentPropertiesForm)form;
    String name = contentPropertiesForm.getName();

    if (!ActionUtils.isValidName(name))
    {
      if ( LOG.isDebugEnabled() )
      {
        LOG.debug( "Invalid file name: [" + name + "]" );
      }
      Long id = contentPropertiesForm.getDocumentId();
      errors.add( "name", new ActionError( "error.new.document.invalidName", name, id ) );
      request.setAttribute("currentStep", new Integer(1));
    }

    return errors;
  }

  /**
   * Fills the form for editing. Name and description are copied after localize(), so the user sees
   * localized values.
   */
  @Override
  public ActionForward prepare(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);
    ContentPropertiesForm form = (ContentPropertiesForm) actionForm;

    String username = sc.getIdentity().getIdentity();
    Long docId = form.getDocumentId();

    try
    {
      Document doc = (Document) cs.getVersion(docId, Content.VERSION_CURRENT);

      // Names stored as i18n keys are not editable
      boolean isInternationalized = doc.getName().startsWith(I18N_KEY_PREFIX);
      cs.localize(doc);
      form.setContent(doc);

      // Get the user's access level on the document
      int accessLevel = cs.getAccessLevel(doc.getId(), 1);
      // Editing is allowed only when the access level is exactly 3 and the name is not an i18n
      // key. For example, level 3 with a "##!" name gives false.
      form.setCanModify(accessLevel == 3 && !isInternationalized);

      // Populate the form
      form.setDocumentId(doc.getId());
      form.setName(doc.getName());
      // The parent id is kept so that main can forward back to the containing folder after saving.
      form.setForwardId(doc.getParent());
      form.setDescription(doc.getDescription());
      form.setAccessLevel(accessLevel);
      return mapping.findForward("prepare");
    }
    catch (InvalidContentException e)
    {
      LOG.debug("The folder with id=" + docId + " does not exist or has been deleted.");
      addError(request, ErrorCode.VIEW_DOC_PROPS_INVALID_DOC);
    }
    catch (PrivilegeException e)
    {
      LOG.debug("User " + username + " does not have enough privileges to view the properties of " +
        " the folder with id=" + docId);
      addError(request, ErrorCode.VIEW_DOC_PROPS_INSUFFICIENT_PRIVILEGES);
    }
    catch (Exception e)
    {
      LOG.error("An error occurred while retrieving the properties of the folder with id=" + docId, e);
      addError(request, ErrorCode.VIEW_DOC_PROPS);
    }

    // Only the failure paths reach these lines; the success path has already returned the
    // "prepare" forward.
    Decorators.setBackgroundTarget(request, "environmentContent");
    Decorators.setReplaceContents(request, false);
    return null;
  }

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);
    ContentPropertiesForm form = (ContentPropertiesForm) actionForm;

    Long docId = form.getDocumentId();
    String username = sc.getIdentity().getIdentity();

    try
    {
      // The current version is reloaded and localized, so the comparisons below run against the
      // same localized values the form was filled with.
      Document doc = (Document) cs.getVersion(docId, ContentConstants.VERSION_CURRENT);
      cs.localize(doc);
      // Collects the columns whose values changed, so updateFields writes only those columns.
      List<Integer> fields = new ArrayList<Integer>();

      // For example, a changed name with an unchanged description gives fields [COLUMN_NAME], and
      // only the name is written.
      if (!doc.getName().equals(form.getName()))
      {
        doc.setName(form.getName());
        fields.add(ContentConstants.COLUMN_NAME);
      }

      if (!doc.getDescription().equals(form.getDescription()))
      {
        doc.setDescription(form.getDescription());
        fields.add(ContentConstants.COLUMN_DESCRIPTION);
      }

      // When nothing differs, no update is made and null is returned with contents not replaced,
      // instead of the success forward.
      if (fields.size() > 0)
      {
        cs.updateFields(doc, fields.toArray(new Integer[]{}), ContentConstants.UNIQUE_NONE);
        Decorators.setBackgroundTarget(request, "environmentContent");
        // The parent id stored by prepare becomes the "id" for the success view.
        request.setAttribute("id", form.getForwardId());
        return mapping.findForward("success");
      }

      Decorators.setReplaceContents(request, false);
      return null;
    }
    catch (InvalidContentException e)
    {
      LOG.debug("The document with id=" + docId + " does not exist or has been deleted.");
      addError(request, ErrorCode.VIEW_DOC_PROPS_INVALID_DOC);
    }
    catch (PrivilegeException e)
    {
      LOG.debug("The user " + username + " does not have enough privileges to update the " +
        "properties of the document with id=" + docId);
      addError(request, ErrorCode.VIEW_DOC_PROPS_UPDATE_PRIVILEGES);
    }
    catch (Exception e)
    {
      LOG.error("An error occurred while updating the properties of the document with id=" + docId, e);
      addError(request, ErrorCode.VIEW_DOC_PROPS_UPDATE);
    }

    // Reached only from the handlers; both success paths have already returned.
    Decorators.setBackgroundTarget(request, "environmentContent");
    Decorators.setReplaceContents(request, false);
    return null;
  }
}
