/*
 * Replaces the file behind an existing document by creating a new version of it. prepare reads the
 * document picked by the first checkbox into a fresh NewFileForm for the input page, together with
 * its ancestor folders and an icon for its extension. main checks slot 0 of the submitted form and
 * copies the folder, the document ID and any forum link from the current version. It unlocks the
 * document if it is locked, creates the version and uploads the file. A failed upload removes that
 * version again; every failure ends on the error view with a message key chosen by exception type.
 */
package com.torneno.km.actions;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.ac.CollaborationConstants;
import com.torneno.ac.FileUploader;
import com.torneno.ac.util.AdminUtil;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.GenericForm;
import com.torneno.km.forms.NewFileForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Creates a new version of the specified document 
 */
@SupportedHttpMethods(value = { SupportedHttpMethods.Method.POST })
public class NewVersionAction extends BaseUpdateAction {

  // Read once at class load; main compares the new file size with its upload limit.
  private static final CollaborationConfiguration config = 
    (CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class);

  private static final int DEF_START_INDEX = 0;

  private static final int DEF_BATCH_SIZE = -1;

  /**
   * Retrieves list of parent folders of the given document.
   */
  public ActionForward prepare(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    FolderService fs = null;
    DocumentService ds = null;
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      fs = ServiceLocator.getFolderService(sc);
      ds = ServiceLocator.getDocumentService(sc);
      GenericForm gf = (GenericForm)form;

      NewFileForm nff = new NewFileForm();
      // Only the first selected document is used; an empty selection array throws and ends on the
      // generic error.
      if (gf.getCb().getDocument() != null) {
        Document doc = ds.getDocument(gf.getCb().getDocument()[0]);
        nff.setDocuments(new Document[]{doc});
        ResultPage parentFolders = 
          fs.getParentFoldersPaging(doc.getFolderId(), DEF_START_INDEX, DEF_BATCH_SIZE,
            Folder.SORT_BY_ID , Constants.SORT_ORDER_ASCENDING);
        nff.setParentFolders((Folder[])parentFolders.getResults());
        // The icon is chosen from the document's stored extension.
        nff.setFileIcon(AdminUtil.getExtensionIconForExtension(doc.getExtension()));
      }
      // Handed to the prepare view through the request under kmNewFileForm.
      request.setAttribute("kmNewFileForm", nff);

      return mapping.findForward("prepare");
      
    } catch (PrivilegeException ex) {
      addError(request, "error.new.version.permissions");
      return mapping.findForward("error");
    } catch (InvalidDocumentException ex) {
      addError(request, "error.new.version.document.noexist");
      return mapping.findForward("error");
    } catch (Exception ex) {
      addError(request, "error.new.version.generic");
      return mapping.findForward("error");
    }
  }

  /**
   * Creates a new version of the given document 
   * and uploads its file
   */
  public ActionForward main(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    DocumentService ds = null;
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ds = ServiceLocator.getDocumentService(sc);
      NewFileForm nff = (NewFileForm)form;


      // retrieve the old document information.
      Document oldDocument = ds.getDocument(nff.getDocumentId());

      // create document object.
      Document newDocument = new Document();
      // Only slot 0 of the names, descriptions and files arrays is read; any further slots are
      // ignored.
      newDocument.setName(nff.getNames()[0]);
      String extension = getFileExtension(nff.getFiles()[0].getFileName()).toLowerCase();
      newDocument.setExtension(extension);
      newDocument.setDescription(nff.getDescriptions()[0]);
      newDocument.setSize(nff.getFiles()[0].getFileSize());
      newDocument.setFolderId(oldDocument.getFolderId());
      newDocument.setStatus(1);
      // The object passed to createVersion keeps the old document's ID and folder.
      newDocument.setId(oldDocument.getId());
      
      //Copy forum ID information
      ContentService cs = ServiceLocator.getContentService(sc);
      // The forum ID is taken from the current content version; a null or 0 value leaves it unset.
      Long contentId = ds.getContentIdForDocumentId(oldDocument.getId());
      Content content = cs.getVersion(contentId, Content.VERSION_CURRENT);
      Long forumId = content.getForum();
      if (forumId != null && forumId.intValue() != 0) {
        newDocument.setForum(forumId);
      }
            
      // These checks run after the lookups above but before anything is written, so a rejected
      // file leaves the document unchanged. Example: a size of 0 fails the empty check, and a size
      // above the limit fails this one.
      if (newDocument.getSize() > config.getMaxUploadFileSize()) {
        addError(request, "error.new.version.maxsize");
        return mapping.findForward("error");
      }
      
      if (newDocument.getSize() <= 0) {
        addError(request, "error.new.version.emptyOrNotFound");
        return mapping.findForward("error");
      }
      
      String name = newDocument.getName();
      if(name == null || name.length() < CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH 
          || StringUtils.isBlank(name)) {
        addError(request, "error.document.name.tooshort");
        return mapping.findForward("error");
      }
      
      // A document locked by any user is unlocked before the new version is created.
      if(!StringUtils.isBlank(oldDocument.getLockedByUsername())) {
        ds.unlockDocument(oldDocument.getId());
      }

      // Create new version and get the new document.
      Document newDocumentVer = ds.createVersion(newDocument);
      
      try{
        FileUploader.uploadFile(nff.getFiles()[0], newDocumentVer);
      }catch(Exception e){
        // A failed upload removes the version just created and ends on the error page.
        ds.deleteVersion(newDocumentVer.getId(), new Integer(newDocumentVer.getVersionId().intValue()));
        throw e;
      }
      // The success view is given the folder that holds the document.
      request.setAttribute("id", newDocumentVer.getFolderId());
      
      return mapping.findForward("success");
    } catch (StorageLimitException ex) {
      addError(request, "error.new.version.storage");
      return mapping.findForward("error");
    } catch (PrivilegeException ex) {
      addError(request, "error.new.version.permissions");
      return mapping.findForward("error");
    } catch (InvalidDocumentException ex) {
      addError(request, "error.new.version.document.noexist");
      return mapping.findForward("error");
    } catch (Exception ex) {
      addError(request, "error.new.version.generic");
      return mapping.findForward("error");
    }
  }

  /**
   * Returns the extension of a file. If it doesn't have an extension it returns 
   * a zero length string.
   * 
   * @param fileName Name of the file
   * @return The file extension or zero length string if the file has no
   * extension 
   */
  private String getFileExtension(String fileName) {

    // Only backslashes count as path separators, so a dot in a directory name is not taken as the
    // extension. Example: "C:\v1.2\readme" has its last dot before its last backslash and gives
    // "", while "C:\docs\Plan.DOCX" gives "docx". With neither a dot nor a backslash, both indexes
    // are -1 and "" is returned.
    int lastPeriod = fileName.lastIndexOf(".");
    int lastSlash = fileName.lastIndexOf("\\");

    if (lastPeriod > lastSlash) {

      return fileName.substring(lastPeriod + 1).toLowerCase();

    } else {

      return "";

    }

  }

}
