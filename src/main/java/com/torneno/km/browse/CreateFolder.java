/*
 * A Struts action that creates a folder under the content item named by the rootNodeId parameter.
 * prepare loads that parent and puts its name and id in the request for the form. validate checks
 * the submitted name. main builds the folder, stores it through the content service with the
 * UNIQUE_FOR_PARENT option, then clears and refreshes the session's cached hierarchies so the new
 * child appears. On failure main records an error and forwards back to the prepare view. getId and
 * getFolderClass are protected, so a subclass can change where the id comes from and which folder
 * type is created.
 */
package com.torneno.km.browse;

import com.torneno.ac.CollaborationConstants;
import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.util.ContentUtils;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

@SupportedHttpMethods( { SupportedHttpMethods.Method.POST })
public class CreateFolder extends BaseUpdateAction {
  private static final String LOG_NAME = CreateFolder.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  @Override
  protected ActionErrors validate(ActionMapping mapping, ActionForm form, HttpServletRequest request, String currentStep) {
    ActionErrors errors = new ActionErrors();
    Map params = decodeParameters(request);

    String[] names = (String[]) params.get("name");
    // The name must arrive as exactly one value with at least the minimum length; the minimum is
    // passed as a string argument for the message.
    if (names == null || names.length != 1 || names[0] == null || names[0].length() < CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH) {
      errors.add("name", new ActionError("error.browse.createfolder.nameTooShort", "" + CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH));
    } else if (!ContentUtils.isContentNameValid(names[0])) {
      errors.add("name", new ActionError("error.browse.createfolder.nameInvalid"));
    }

    return errors;
  }

  protected ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      // A missing or non-numeric rootNodeId throws from getId, and the catch below forwards to
      // "error".
      Long id = getId(request);

      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ContentService service = ServiceLocator.getContentService(sc);

      Content c = service.getContent(id);

      request.setAttribute("name", c.getName());
      request.setAttribute("rootNodeId", id);
      // The form posts back to this same mapping path.
      request.setAttribute("action", mapping.getPath());

      return mapping.findForward("prepare");
    } catch (Exception e) {
      LOG.error(e, e);
      return mapping.findForward("error");
    }

  }

  protected Long getId(HttpServletRequest request) {
    return new Long(request.getParameter("rootNodeId"));
  }

  protected Class getFolderClass() {
    return KnowledgeFolder.class;
  }

  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    String name = request.getParameter("name");
    String description = request.getParameter("description");
    // This is parsed before the try, so a bad rootNodeId leaves main as an exception instead of
    // becoming a form error.
    Long parentId = new Long(request.getParameter("rootNodeId"));
    // The submitted values go into the request first so the prepare view can refill the form on
    // any error path below.
    request.setAttribute("name", name);
    request.setAttribute("description", description);
    request.setAttribute("rootNodeId", parentId);
    request.setAttribute("browseId", request.getParameter("browseId"));
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      // newInstance needs an accessible no-argument constructor; if that fails, the generic catch
      // reports it.
      Content c = (Content) getFolderClass().newInstance();
      c.setName(name);
      c.setParent(parentId);
      c.setDescription(description);
      // This compares the exact class, so a subclass of KnowledgeFolder does not get the extra
      // entry.
      if (c.getClass() == KnowledgeFolder.class) {
        // knowledge folders get an extra security entry
        c.addSecurity(14);
      }
      ContentService contentService = ServiceLocator.getContentService(sc);
      Long newId = contentService.create(c, ContentConstants.UNIQUE_FOR_PARENT);
      // create returns the new id, and it is copied onto the local object so the "id" attribute
      // carries it.
      c.setId(newId);
      request.setAttribute("id", c);
      addMessage(request, new ActionMessage("message.browse.createfolder.success", c.getName()));

      // The parent is fetched again to get its type for the refresh, and its cached children are
      // cleared in both community trees so they reload.
      Content parent = contentService.getContent(parentId);
      HierarchyUtil.clearChildren(request.getSession(), "publicCommunities", parent);
      HierarchyUtil.clearChildren(request.getSession(), "personalCommunities", parent);
      HierarchyUtil.refreshContentHierarchies(request.getSession(), parentId, parent.getType());
      request.setAttribute("updateHierarchy", Boolean.TRUE);
      request.setAttribute("parentId", parentId);

      return mapping.findForward("success");
    } catch (PrivilegeException e) {
      LOG.error(e, e);
      addError(request, new ActionError("error.browse.createfolder.insufficientprivileges", name));
    } catch (InsufficientNameUniquenessException e) {
      LOG.warn(e, e);
      // Only the uniqueness error is tied to the "name" field; the others are global messages.
      addError(request, "name", new ActionError("error.browse.createfolder.nameunique", name));
    } catch (Exception e) {
      LOG.error(e, e);
      addError(request, new ActionError("error.browse.createfolder"));
    }
    // The error path never ran prepare, so the form's action path is set again here.
    request.setAttribute("action", mapping.getPath());
    return mapping.findForward("prepare");
  }

}
