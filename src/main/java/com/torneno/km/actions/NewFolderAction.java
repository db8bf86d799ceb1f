/*
 * Creates folders inside a knowledge center or inside another folder, in two steps. prepare builds
 * a fresh NewFolderForm that describes the parent: its knowledge center, whether it is searchable
 * and its ancestor folders. It puts that form in the request for the input page. main reads the
 * submitted form, creates the folder through FolderService, reads it back and refreshes the
 * session's content hierarchies for the parent. The view that follows depends on whether the
 * stored folder requires approval of changes and whether it sits directly under a knowledge
 * center.
 */
package com.torneno.km.actions;

import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.GenericForm;
import com.torneno.km.forms.NewFolderForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action creates a new folder in a knowledge center or folder.
 */
@SupportedHttpMethods(value = { SupportedHttpMethods.Method.POST })
public class NewFolderAction extends BaseUpdateAction {

  private final static String LOG_NAME = NewFolderAction.class.getName();

  private final static Logger LOG = Logger.getLogger(LOG_NAME);

  // Start index and batch size for the parent-folder paging call in prepare.
  private static final int DEF_START_INDEX = 0;

  private static final int DEF_BATCH_SIZE = -1;

  /**
   * This method retrieves the parent knowledge center or folder and its
   * ancestors, sets the new folder form as an attribute in the HTTP
   * request object, then forwards to the prepare page.
   */
  public ActionForward prepare(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    KnowledgeCenterService ks = null;
    FolderService fs = null;
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ks = ServiceLocator.getKnowledgeCenterService(sc);
      fs = ServiceLocator.getFolderService(sc);

      GenericForm gf = (GenericForm)form;
      // A GenericForm left in the request under kmGenericForm takes precedence over the form
      // Struts passed in.
      if(request.getAttribute("kmGenericForm") != null) {
        gf = (GenericForm)request.getAttribute("kmGenericForm");
      }

      /////
      //Create the folder form
      /////
      NewFolderForm nff = new NewFolderForm();

      // With no forward ID the form stays empty and the prepare page is still shown.
      if (gf.getForwardId() != null) {
        // "kc" places the new folder at the top level of a knowledge center, so it has no ancestor
        // folders. "fol" places it under a folder, whose knowledge center and ancestors are then
        // loaded.
        if ("kc".equals(gf.getForwardType())) {

          KnowledgeCenter kc = ks.getKnowledgeCenter(gf.getForwardId());
          nff.setKnowledgeCenter(kc);
          nff.setParentSearchable(kc.isIsSearchable());
          nff.setParentFolders(new Folder[]{});
        } else if ("fol".equals(gf.getForwardType())) {

          Folder fol = fs.getFolder(gf.getForwardId());

          KnowledgeCenter kc = ks.getKnowledgeCenter(fol.getKnowledgeCenterId());
          nff.setKnowledgeCenter(kc);          
          nff.setParentSearchable(fol.isSearchable());  
          nff.setParentFolder(fol);
          nff.setParentFolders((Folder[])
              fs.getParentFoldersPaging(fol.getId(), DEF_START_INDEX, DEF_BATCH_SIZE, Folder.SORT_BY_ID , Constants.SORT_ORDER_ASCENDING).getResults());
        } else {
          // Any other forward type ends on the error view without adding a message.
          LOG.error("Unknown forward type specified.");
          return mapping.findForward("error");
        }           
      }

      // Handed to the prepare view through the request under kmNewFolderForm.
      request.setAttribute("kmNewFolderForm", nff);

      return mapping.findForward("prepare");

    } catch (PrivilegeException ex) {
      // Each catch logs the exception with its stack trace and then adds the message for that
      // type; the general Exception catch stays last.
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.permissions"));
      return mapping.findForward("error");
    } catch (InvalidKnowledgeCenterException ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.parentkc.noexist"));
      return mapping.findForward("error");
    } catch (InvalidFolderException ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.parentfolder.noexist"));
      return mapping.findForward("error");
    } catch (Exception ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.generic"));
      return mapping.findForward("error");
    }      
  }

  /**
   * Creates a new folder and refreshes the content hierarchies
   * of its parent.
   */
  public ActionForward main(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    FolderService fs = null;

    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      fs = ServiceLocator.getFolderService(sc);
      NewFolderForm nff = (NewFolderForm)form;

      //Save the folder
      Folder folder = new Folder();
      folder.setName(nff.getFolderName());
      folder.setKnowledgeCenterId(nff.getKnowledgeCenterId());
      folder.setSearchable(nff.isSearchable());
      folder.setParentFolderId(nff.getParentFolderId());
      // New folders always take their security settings from their parent.
      folder.setInheritSecurityFromParent(true);



      Long folderId = fs.createFolder(folder);
      // Read back after creation, so the approval flag and parent ID checked below come from the
      // stored folder rather than from the form.
      folder = fs.getFolder(folderId);
      
      // Set on every successful path, before the branch is chosen.
      request.setAttribute("hierarchyAddedKCFolder", Boolean.TRUE);

      // Four outcomes. With approval at top level, it forwards to "kc" with id set to the
      // knowledge center ID. With approval under a folder, it forwards to "fol" with id set to the
      // parent folder ID. Without approval, both cases forward to "fol" with id set to the
      // parent's content ID.
      if (folder.isChangesRequireApproval()) {
        // A null parent folder ID means the folder sits directly under its knowledge center, so
        // that center's content ID is looked up.
        if(folder.getParentFolderId() == null) {
          request.setAttribute("id", folder.getKnowledgeCenterId());
          KnowledgeCenterService ks = ServiceLocator.getKnowledgeCenterService(sc);
          Long contentId = ks.getContentIdForKnowledgeCenterId(folder.getKnowledgeCenterId());
          HierarchyUtil.refreshContentHierarchies(request.getSession(), contentId, 2);
          request.setAttribute("parentIds", contentId);
          request.setAttribute("isKcParent", Boolean.TRUE);
          return mapping.findForward("kc");
        } else {
          Long contentId = fs.getContentIdForFolderId(folder.getParentFolderId());
          // The refresh is given the parent folder ID, while parentIds gets that folder's content
          // ID.
          HierarchyUtil.refreshContentHierarchies(request.getSession(), folder.getParentFolderId(), 2);
          request.setAttribute("parentIds", contentId);
          request.setAttribute("isKcParent", Boolean.FALSE);
          request.setAttribute("id", folder.getParentFolderId());
          return mapping.findForward("fol");
        }
      }else {
        if(folder.getParentFolderId() == null) {
          KnowledgeCenterService ks = ServiceLocator.getKnowledgeCenterService(sc);
          Long contentId = ks.getContentIdForKnowledgeCenterId(folder.getKnowledgeCenterId());
          HierarchyUtil.refreshContentHierarchies(request.getSession(), contentId, 2);
          request.setAttribute("parentIds", contentId);
          request.setAttribute("isKcParent", Boolean.TRUE);
          request.setAttribute("id", contentId);
        } else {
          Long contentId = fs.getContentIdForFolderId(folder.getParentFolderId());
          HierarchyUtil.refreshContentHierarchies(request.getSession(), folder.getParentFolderId(), 2);
          request.setAttribute("parentIds", contentId);
          request.setAttribute("isKcParent", Boolean.FALSE);
          request.setAttribute("id", contentId);
        }
        return mapping.findForward("fol");
      }
    } catch (PrivilegeException ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.permissions"));
      return mapping.findForward("error");
    } catch (InvalidKnowledgeCenterException ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.parentkc.noexist"));
      return mapping.findForward("error");
    } catch (InvalidFolderException ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.parentfolder.noexist"));
      return mapping.findForward("error");
    } catch (Exception ex) {
      LOG.error(ex, ex);
      addError(request, new ActionError("error.create.folder.generic"));
      return mapping.findForward("error");
    }
  }
}
