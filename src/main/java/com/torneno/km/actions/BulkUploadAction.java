/*
 * Uploads a zip file of documents into a folder, only on POST. Prepare fills in the name of the
 * target folder for the form. Validate checks that the folder can be read and that the file is a
 * zip within the size limit. Main passes the file to BulkUploadUtils, which creates the documents,
 * and then forwards to success with the folder id set on the request.
 */
package com.torneno.km.actions;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.BulkUploadUtils;
import com.torneno.km.ServletScopesKeys;
import com.torneno.km.forms.BulkUploadForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.web.portal.PortalState;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Action class for uploading of a zip file.
 * 
 *
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class BulkUploadAction extends BaseUpdateAction {
    /**
     * Logger shared by every step of this action.
     */
    private static final Logger LOGGER = Logger.getLogger(BulkUploadAction.class);
    /**
     * The collaboration configuration is read once, when the class loads, and supplies the upload
     * size limit used in validate.
     */
    private static final CollaborationConfiguration config = (CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class);

    public ActionForward prepare(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    	ServiceContext context = WebServiceContextFactory.getServiceContext(request);
        BulkUploadForm form = (BulkUploadForm) actionForm;
        FolderService fs = null;
        try {
        	fs = ServiceLocator.getFolderService(context);
            // A folder id set as a request attribute by an earlier step takes priority over the
            // one the form submitted.
            if (request.getAttribute(ServletScopesKeys.KEY_FOLDER_ID) != null) {
                form.setFolderId((Long) request.getAttribute(ServletScopesKeys.KEY_FOLDER_ID));
            }
            // If this lookup fails, the error is only logged, the folder name stays unset, and the
            // prepare page is still shown.
            Folder folder = fs.getFolder(form.getFolderId());
            form.setFolder(folder.getName());
        } catch (InvalidFolderException e) {
            LOGGER.error(e, e);
        } catch (InvalidUserException e) {
        	LOGGER.error(e, e);
        } catch (PrivilegeException e) {
        	LOGGER.error(e, e);
        }

        return mapping.findForward("prepare");
    }

    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        // The username comes from the portal state and is passed to the upload and used in the log
        // message.
        String username = new PortalState(request).getUser().getUsername();
        BulkUploadForm form = (BulkUploadForm) actionForm;
        ServiceContext context = WebServiceContextFactory.getServiceContext(request);
        FolderService fs = null;
        DocumentService ds = null;
        try {
            fs = ServiceLocator.getFolderService(context);
            ds = ServiceLocator.getDocumentService(context);
            FormFile file = form.getFile();
            // A false result means the zip held no entries; this is only logged as a warning, and
            // the action still takes the success forward.
            boolean entriesFound = BulkUploadUtils.uploadZippedDocuments(username, form.getFolderId(), file, fs, ds);
            if (!entriesFound) {
            	LOGGER.warn("No zip entries found while uploading '" + file + 
            			    "' zip file. " +
            			    "Content Type: " + file.getContentType() + ". " +
            			    "Username: " + username + ". " +
            			    "Folder Id: " + form.getFolderId());
            }
        } catch (InvalidUserException e) {
            LOGGER.error(e, e);
            return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
        } catch (InvalidDocumentException e) {
        	LOGGER.error(e, e);
            return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
		} catch (PrivilegeException e) {
			LOGGER.error(e, e);
			return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
		}
        

        // The success page reads the folder id from this attribute to show the folder that
        // received the files.
        request.setAttribute(ServletScopesKeys.KEY_ID, form.getFolderId());
        return mapping.findForward(ServletScopesKeys.KEY_FORWARD_SUCCESS);
    }

    public ActionErrors validate(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, String currentStep) {
        // A cancelled request returns no errors, so neither the folder nor the file is checked.
        if (isCancelled(request)) {
            return null;
        }
        
        ActionErrors errors = new ActionErrors();
        
        BulkUploadForm form = (BulkUploadForm) actionForm;
        
        ServiceContext context = WebServiceContextFactory.getServiceContext(request);
        FolderService fs = null;
        try {
            fs = ServiceLocator.getFolderService(context);
            // The folder is fetched only to prove that it exists and that the user may read it;
            // its value is not used.
            fs.getFolder(form.getFolderId());
        } catch (InvalidFolderException e) {
        	LOGGER.error("invalid folder exception");
            // Folder errors are recorded under the folderId property, and checking goes on, so
            // file errors are reported together with them.
            errors.add("folderId", new ActionError("error.new.document.parentfolder.noexist"));
        } catch (InvalidUserException e) {
        	LOGGER.error("invalid user exception");
           errors.add("folderId", new ActionError("error.bulkupload.invaliduser"));
        } catch (PrivilegeException e) {
        	LOGGER.error("privilege exception");
            errors.add("folderId", new ActionError("error.bulkupload.privileges"));
        }
       
        

        
        FormFile file = form.getFile();
        // Sizes are in bytes: with a limit of 10485760, an 11000000-byte file is rejected.
        if (file.getFileSize() > config.getMaxUploadFileSize()) {
        	errors.add("file", new ActionError("error.bulkupload.filetoobig"));
        }
        
        // The suffix check is case-sensitive, so "DOCS.ZIP" is rejected, and a name ending in
        // ".zip" still fails if its MIME type is not supported.
        if (!file.getFileName().endsWith(".zip") ||
        	!BulkUploadUtils.isMimeTypeSupported(file.getContentType())) {
        	errors.add("file", new ActionError("error.bulkupload.notazip"));
        }
        
        return errors;
    }
    
}
