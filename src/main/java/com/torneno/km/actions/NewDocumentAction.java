/*
 * Handles the two-step form that adds up to ten uploaded files to a Knowledge Collaboration
 * folder. prepare loads the target folder and its chain of ancestor folders into the NewFileForm
 * for display. validate checks every file slot, and when it finds errors it marks step 1 so the
 * form is shown again. main creates one Document per filled slot, registers it as a contribution
 * and streams the file through FileUploader. It then sends the user to a picker, a portal page or
 * the success view. All three methods read the same NewFileForm, whose names, descriptions and
 * files arrays are indexed by slot.
 */
package com.torneno.km.actions;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.ac.CollaborationConstants;
import com.torneno.ac.FileUploader;
import com.torneno.ac.util.ActionUtils;
import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.NewFileForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ObjectTypeMapping;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.portal.Contribution;
import com.torneno.suiteapi.portal.PageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Adds new documents to a Knowledge Collaboration folder.
 */
@SupportedHttpMethods(value = { SupportedHttpMethods.Method.POST })
public class NewDocumentAction extends BaseUpdateAction {

  // Loaded once when the class is initialised; validate compares each file size against its upload
  // limit.
  private static final CollaborationConfiguration config = 
    (CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class);

  private static final String LOG_NAME = NewDocumentAction.class.getName();

  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  // Start index and batch size passed to getParentFoldersPaging in prepare.
  private static final int DEF_START_INDEX = 0;

  private static final int DEF_BATCH_SIZE = -1;

  /**
   * Validate the documents to be uploaded.
   */
  protected ActionErrors validate(ActionMapping mapping, ActionForm form, 
    HttpServletRequest request, String currentStep) {
    // Fixed slot count, so names and files must each hold at least ten entries or indexing throws.
    int numFiles = 10;
    NewFileForm nff = (NewFileForm)form;
    String[] names = nff.getNames();
    FormFile[] files = nff.getFiles();

    ActionErrors errors = new ActionErrors();
    for (int i = 0; i < numFiles; i++) {
      // A slot whose file name is null or blank counts as unused and adds no error; only a null
      // FormFile adds an error, keyed to that slot.
      if ((files[i] == null) || (files[i].getFileName() == null) || (files[i].getFileName().trim().equals(""))) {
        if(files[i] == null) {
          errors.add("files[" + i +"]", new ActionError("error.new.document.maxsize"));            
          request.setAttribute("currentStep", new Integer(1));
        }
      } else {
        // Each filled slot is checked separately for size, name length and name characters, so one
        // slot can collect several errors. Every error also sets currentStep to 1 so the form
        // reopens on its first step.
        if (files[i].getFileSize() <= 0) {
          errors.add("files[" + i +"]", new ActionError("error.new.document.emptyOrNotFound"));
          request.setAttribute("currentStep", new Integer(1));
        }
        
        // Example: with a limit of 1,000,000 bytes, a 1,000,001-byte file is rejected here, while
        // one of exactly 1,000,000 bytes passes.
        if (files[i].getFileSize() > config.getMaxUploadFileSize()) {
          errors.add("files[" + i +"]", new ActionError("error.new.document.maxsize"));
          request.setAttribute("currentStep", new Integer(1));
        }
        
        //Enforce minimum length and not null
        if(names[i] == null || names[i].length() < CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH 
            || StringUtils.isBlank(names[i])) {
          errors.add("names[" + i + "]", new ActionError("error.document.name.tooshort"));
          request.setAttribute("currentStep", new Integer(1));
        } 
          
        // Runs even when the length check above has failed, so a short name with bad characters
        // gets two errors.
        if(names[i] != null && !ActionUtils.isValidName(names[i])) {
          if(LOG.isDebugEnabled()) LOG.debug("Invalid file name: ["+names[i]+"]");
          errors.add("name[" + i + "]", new ActionError("error.new.document.invalidName", names[i], ""));
          request.setAttribute("currentStep", new Integer(1));
        }
      }
    }

    if ((errors != null)&&(!errors.isEmpty())) {
      // Copies the form's $e value into the request so the page shown again keeps it.
      if (nff.get$e() != null) {
        request.setAttribute("$e", nff.get$e());
      }
    }

    return errors;
  }

  /**
   * Retrieves parent folders of selected folder. 
   */
  public ActionForward prepare(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    FolderService fs = null;
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      fs = ServiceLocator.getFolderService(sc);
      NewFileForm nff = (NewFileForm)form;

      // With no forward ID the form is left unchanged and the prepare view is still shown.
      if (nff.getForwardId() != null) {
        nff.setFolder(fs.getFolder(nff.getForwardId()));
        nff.setParentFolders((Folder[])
          fs.getParentFoldersPaging(nff.getForwardId(), DEF_START_INDEX, DEF_BATCH_SIZE,
            Folder.SORT_BY_ID , Constants.SORT_ORDER_ASCENDING).getResults());
      }

      return mapping.findForward("prepare");
    } catch (PrivilegeException ex) {
      // Each service exception type maps to its own message key and the error view; the general
      // Exception catch comes last so the specific types are matched first.
      addError(request, "error.new.document.permissions");
      return mapping.findForward("error");
    } catch (InvalidFolderException ex) {
      addError(request, "error.new.document.parentfolder.noexist");
      return mapping.findForward("error");
    } catch (Exception ex) {
      addError(request, "error.new.document.generic");
      return mapping.findForward("error");
    }
  }

  /**
   * Creates and uploads a new document
   */
  public ActionForward main(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    // Delegates with the same ten-slot count that validate uses.
    int numFiles = 10;
    return main(mapping, form, request, response, numFiles);
  }
  
  /**
   * Creates and uploads a new document
   */
  public ActionForward main(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response, int numFiles) {

    DocumentService ds = null;
    FolderService fs = null;
    PageService ps = null;
    Long folderId = null;
    
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ds = ServiceLocator.getDocumentService(sc);
      fs = ServiceLocator.getFolderService(sc);
      ps = ServiceLocator.getPageService(sc);
      NewFileForm nff = (NewFileForm)form;
      

      /////
      //Determine folder
      /////
      if(nff.getFolder() == null) {
        // A folderId of -1 is not looked up, leaving folderId null and the form without a folder;
        // when the form already holds a Folder, that folder's ID is used instead.
        if(nff.getFolderId().intValue() != -1) {
          folderId = nff.getFolderId();
          nff.setFolder(fs.getFolder(folderId));
        }
      } else {
        folderId = nff.getFolder().getId();
      }
      String[] descriptions = nff.getDescriptions();
      String[] names = nff.getNames();
      FormFile[] files = nff.getFiles();
      // newDocuments keeps null at each skipped slot and is stored on the form in that state.
      Document[] documents = new Document[numFiles];
      Document[] newDocuments = new Document[numFiles];
      
      /////
      //Upload each of the files
      /////
      for (int i = 0; i < numFiles; i++) {
        // Slots with a blank file name are skipped, the same rule validate applies.
        if((files[i].getFileName() != null)&&(!files[i].getFileName().trim().equals(""))) {

          // create document object;
          documents[i] = new Document();
          documents[i].setName(names[i]);
          documents[i].setDescription(descriptions[i]);
          documents[i].setSize(files[i].getFileSize());
          documents[i].setFolderId(folderId);
          documents[i].setStatus(1);
          // Example: "Report.PDF" gives the extension "pdf", and a name with no dot gives "".
          documents[i].setExtension(getExtension(files[i].getFileName()).toLowerCase());

          // The document record is created before the upload, because the upload is given the
          // created document.
          newDocuments[i] = ds.createDocument(documents[i]);

          // The new document is registered as a contribution by its ID before its file is
          // uploaded.
          Integer type = ObjectTypeMapping.TYPE_DOCUMENT;
          Contribution contribution = new Contribution(type, newDocuments[i].getId());
          ps.addContribution(contribution);
          
          try {
            FileUploader.uploadFile(files[i], newDocuments[i]);
          }
          catch (Exception e) {
            // The document is deleted again and the request ends on the error page; documents of
            // earlier slots stay.
            LOG.error(e,e);
            ds.deleteDocument(newDocuments[i].getId());
            // Rethrowing lets the outer catches choose the message, so a StorageLimitException
            // raised by the upload still shows the storage error.
            throw e;
          }
        }
      }

      nff.setDocuments(newDocuments);
      
      request.setAttribute("id", folderId);
      
      // A pickerId parameter sends the result back to the picker, passing its $e, tabIndex and
      // pickerId through request attributes.
      if (request.getParameter("pickerId") != null) {
        request.setAttribute("$e", request.getParameter("$e"));
        request.setAttribute("tabIndex", request.getParameter("tabIndex"));
        request.setAttribute("pickerId", request.getParameter("pickerId"));
        return mapping.findForward("picker");
      } else {
        
        //Check if we have a page redirect parameter and do it
        String page = request.getParameter("page"); 
        
        if(page != null) {
          // A page parameter sends the browser to that portal page by redirect rather than by
          // forward.
          ActionForward af = new ActionForward("/portal.do?$p="+page);
          af.setRedirect(true);
          return af;
        }
        
        // Otherwise the session's MyReports hierarchy is cleared and the left navigation is told
        // to refresh.
        HierarchyUtil.clearHierarchy(request.getSession(), "MyReports");
        request.setAttribute("forceRefreshLeftNav", Boolean.TRUE);
        return mapping.findForward("success");
      }
        
        
      
    } catch (StorageLimitException ex) {
      addError(request, new ActionError("error.new.document.storage"));
      return mapping.findForward("error");
    } catch (PrivilegeException ex) {
      addError(request, new ActionError("error.new.document.permissions"));
      return mapping.findForward("error");
    } catch (InvalidFolderException ex) {
      addError(request, new ActionError("error.new.document.parentfolder.noexist"));
      return mapping.findForward("error");
    } catch (Exception ex) {
      addError(request, new ActionError("error.new.document.generic"));
      return mapping.findForward("error");
    }
  }

  /**
   * Retrieve the file extension of a given Filename
   * @param fileName The filename whose extension we must retrieve
   * @return String the file extension
   */
  private String getExtension (String fileName) {
    // Points just past the last dot. With no dot, lastIndexOf returns -1, so index becomes 0 and
    // "" is returned. Example: "a.tar.gz" gives "gz", and "notes." gives "".
    int index = fileName.lastIndexOf(".") + 1;
    if (index > 0) {
      return fileName.substring(index);
    }
    else {
      return "";
    }
  }
}
