/*
 * A Struts action that uploads one document into a collaboration folder by adapting the request to
 * the multi-file form that NewDocumentAction handles. prepare accepts only node types ending in
 * "Folder" and puts that folder's details in the request for the upload view. validate checks the
 * file's presence, its size against the configured maximum, and the name. main wraps the uploaded
 * FileItem in SimpleFormFile, fills a NewFileForm, calls the parent main, and always copies
 * browseId, the name and any new document's id into the request.
 */
package com.torneno.km.browse;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.ac.CollaborationConstants;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.util.ContentUtils;
import com.torneno.km.actions.NewDocumentAction;
import com.torneno.km.forms.NewFileForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ServiceLocator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * This action shows a single input field for uploading a document.
 */
@SupportedHttpMethods( { SupportedHttpMethods.Method.POST })
public class UploadDocument extends NewDocumentAction {

  // The configuration is read once when the class loads and is shared by every request.
  private static final CollaborationConfiguration config = (CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class);
  private static final String LOG_NAME = UploadDocument.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  protected ActionErrors validate(ActionMapping mapping, ActionForm form, HttpServletRequest request, String currentStep) {
    ActionErrors errors = new ActionErrors();
    Map params = decodeParameters(request);

    String[] names = (String[]) params.get("name");
    FileItem file = (FileItem) params.get("file");

    // A missing file, or one without a name, is reported under the same maxsize key as an
    // oversized file.
    if (file == null || file.getName() == null) {
      errors.add("file", new ActionError("error.new.document.maxsize"));
    } else {
      if (file.getSize() <= 0) {
        errors.add("file", new ActionError("error.new.document.emptyOrNotFound"));
      } else if (file.getSize() > config.getMaxUploadFileSize()) {
        errors.add("file", new ActionError("error.new.document.maxsize"));
      }
    }

    // This applies the same name rule as folder creation, but with document message keys.
    if (names == null || names.length != 1 || names[0] == null || names[0].length() < CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH) {
      errors.add("name", new ActionError("error.document.name.tooshort", "" + CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH));
    } else if (!ContentUtils.isContentNameValid(names[0])) {
      errors.add("name", new ActionError("error.document.name.invalid"));
    }

    return errors;
  }

  public ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

    try {
      Map params = decodeParameters(request);

      // Each parameter is a String array read at index 0; a missing parameter throws, and the
      // catch forwards to "error".
      Long id = new Long(((String[]) params.get("rootNodeId"))[0]);
      String type = ((String[]) params.get("rootNodeType"))[0];

      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);

      // Any type string ending in "Folder" passes; any other type forwards to "error" without a
      // lookup.
      if (type.endsWith("Folder")) {
        FolderService folderService = ServiceLocator.getFolderService(sc);
        Folder folder = folderService.getFolder(id);

        request.setAttribute("name", folder.getName());
        request.setAttribute("rootNodeId", id);
        request.setAttribute("rootNodeType", type);
        request.setAttribute("browseId", ((String[]) params.get("browseId"))[0]);

        return mapping.findForward("prepare");

      } else {
        return mapping.findForward("error");
      }
    } catch (Exception e) {
      LOG.error(e, e);
      return mapping.findForward("error");
    }
  }

  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

    // Since this action only allows for one document to be uploaded at a time
    // place form data into a wrapped NewFileForm instance which we are passing
    // to the NewDocumentAction, which works with arrays of files.
    NewFileForm newFileForm = new NewFileForm();
    // The casts show that text fields decode to String arrays and the file field to a FileItem.
    Map params = decodeParameters(request);
 
    String[] folderId = (String[]) params.get("folderId");
    // A missing folderId throws here, outside the try, so it leaves main uncaught.
    newFileForm.setFolderId(new Long(folderId[0]));

    newFileForm.setNames((String[]) params.get("name"));
    newFileForm.setDescriptions((String[]) params.get("description"));
    // A single-element array, so the parent works on exactly one file.
    FormFile[] formFile = { new SimpleFormFile((FileItem) params.get("file")) };
    newFileForm.setFiles(formFile);

    try {
      return super.main(mapping, newFileForm, request, response, 1);
    } finally {
      // set values required by callers
      String[] browseId = (String[]) params.get("browseId");
      // This block also runs when super.main throws, so a missing browseId here can replace the
      // original exception.
      request.setAttribute("browseId", browseId[0]);

      // This reads the first submitted name, which can fail if no name parameter was sent.
      request.setAttribute("name", newFileForm.getNames()[0]);
      // The parent action fills in the documents array only when a document was made.
      if (newFileForm.getDocuments() != null) {
        // Index 0 is the only possible entry, because exactly one file was passed.
        request.setAttribute("id", newFileForm.getDocuments()[0].getId());
      }
    }
  }

  /**
   * A simplified wrapper around the common Commons Fileupload FileItem to provide
   * legacy access methods from Struts FormFile class.
   */
  public class SimpleFormFile implements FormFile {
    /**
     * The FileItem is wrapped, not copied, so every getter reads the live upload.
     */
    private final FileItem _item;

    public SimpleFormFile(FileItem item) {
      _item = item;
    }

    public void destroy() {
      // FileItem.delete removes the upload's stored data, including any temporary file, so the
      // wrapper's data is gone after this.
      _item.delete();
    }

    public String getContentType() {
      return _item.getContentType();
    }

    public byte[] getFileData() throws FileNotFoundException, IOException {
      // Returns the whole upload as one in-memory byte array.
      return _item.get();
    }

    public String getFileName() {
      return _item.getName();
    }

    public int getFileSize() {
      // Sizes above 2147483647 bytes do not fit in an int; for example, 3 GB comes out negative.
      return (int) _item.getSize();
    }

    public InputStream getInputStream() throws FileNotFoundException, IOException {
      return _item.getInputStream();
    }

    public void setContentType(String contentType) {
      // All three setters throw, so the wrapper is read-only and its values can only come from the
      // FileItem.
      throw new AbstractMethodError();
    }

    public void setFileName(String fileName) {
      throw new AbstractMethodError();
    }

    public void setFileSize(int fileSize) {
      throw new AbstractMethodError();
    }

  }
}
