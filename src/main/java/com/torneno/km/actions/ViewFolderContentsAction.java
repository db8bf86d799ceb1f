/*
 * Prepares the folder contents page. It resolves a folder id, loads the folder, and sets request
 * attributes for the grid and the page: the localized window name, the access level, the converted
 * folder, the localized parent chain, and a home page path. A `PrivilegeException` may redirect to
 * a subscribe page when `AdminUtil.goToKCSubscribe` returns a forward. A missing folder or a
 * non-numeric id forwards to "knowledgeError" with a message key. Any other exception adds the
 * generic error and forwards to "error".
 */
package com.torneno.km.actions;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.ac.util.AdminUtil;
import com.torneno.ap2.common.RelativeInternalURI;
import com.torneno.asi.components.common.Decorators;
import com.torneno.asi.components.common.ResponseUtils;
import com.torneno.common.SystemMessageResolver;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.i18n.LocaleUtils;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFolderContentsAction extends BaseViewAction {
    private static final String LOG_NAME = ViewFolderContentsAction.class.getName();
    private static final Logger  LOG = Logger.getLogger(LOG_NAME);
    private static final int DEF_START_INDEX = 0;
    private static final int DEF_BATCH_SIZE = -1;
    private static final String FORWARD_KNOWLEDGE_ERROR = "knowledgeError";

    private static final String NOT_FOUND = "folderNotFound";
    private static final String NO_PRIVILEGES = "folderPrivilege";
    private static final String ERROR_GENERIC = "error.view.folder.contents.generic";

    public ActionForward main(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {

        FolderService     fs =    null;
        // Declared outside the try so the `PrivilegeException` handler can pass the resolved id to
        // `goToKCSubscribe`.
        Long id = null;

        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            fs = ServiceLocator.getFolderService(sc);
            // Called inside the try so a `NumberFormatException` from a bad id reaches its own
            // catch below.
            id = getId(request, actionForm);

            Folder folder = fs.getFolder(id);
            Locale locale = LocaleUtils.getCurrentLocale(request);

            SystemMessageResolver smr = new SystemMessageResolver();
            smr.setLocale(locale);

            // Localize the window name
            request.setAttribute("windowName", smr.localizeIfNecessary(folder.getName()));
            int accessLevel = fs.getAccessLevelForFolder(id);
            // Stored as an `Integer` object because request attributes hold objects.
            request.setAttribute("accessLevel", new Integer(accessLevel));
            request.setAttribute("fol", AdminUtil.getCollaborationFolder(folder,fs));

            Object[] parents = fs.getParentFoldersPaging(id, DEF_START_INDEX, DEF_BATCH_SIZE, Folder.SORT_BY_ID, Constants.SORT_ORDER_ASCENDING).getResults();
            // Localizes the "name" property of each parent bean in place, before the array is
            // stored.
            smr.localizeBeanArrayProperty(parents, "name");

            request.setAttribute("parentFolders", parents);

            // Now configure the contents gridlet
            GridResultsForm grf = new GridResultsForm();
            grf.setParam(id);
            request.setAttribute("gridResultsForm", grf);
            
            // Configure the home page URL of this folder
            request.setAttribute("HOME_PAGE_URL", "/folder/" + id.toString());
            
            return mapping.findForward("success");

        } catch (PrivilegeException ex) {
             // The returned forward is used only to decide whether to redirect; it is never
             // returned itself.
             ActionForward forward = AdminUtil.goToKCSubscribe(id, false, request,mapping);
             
             if (forward != null){
                 RelativeInternalURI url = new RelativeInternalURI(request,response);
                 url.setPath("/collaboration/start/admininterface.do");
                 // The redirect targets the admin interface in frameset mode with page
                 // "subscribe.jsp".
                 url.setDecorator(Decorators.Decorator.FRAMESET);
                 url.addQueryParameter("page", "subscribe.jsp");
                 
                 try {
                     ResponseUtils.sendRedirect(request,response,url);
                     // Null is returned because the redirect has already produced the response.
                     return null;
                 }catch(Exception e){
                     // A failed redirect falls back to the same privilege message as the
                     // no-subscribe case.
                     LOG.error(e, e);
                     request.setAttribute("kmErrorMsg", NO_PRIVILEGES);
                     return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
                 }
             }else{
                 LOG.error("Insufficient privileges to view folder", ex);
                 request.setAttribute("kmErrorMsg", NO_PRIVILEGES);
                 return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
             }
        } catch (InvalidFolderException ex) {
            LOG.error("The folder does not exist", ex);
            request.setAttribute("kmErrorMsg", NOT_FOUND);
            return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
        } catch (NumberFormatException ex) {
            LOG.error("The folder does not exist", ex);
            request.setAttribute("kmErrorMsg", NOT_FOUND);
            return mapping.findForward(FORWARD_KNOWLEDGE_ERROR);
        } catch (Exception ex) {  
            LOG.error("An error occurred retrieving the folder", ex);
            addError(request, new ActionError(ERROR_GENERIC));
            return mapping.findForward("error");
        }
    }

    /**
     * Precedence is request attribute, then the form's forward id, then request parameter, which
     * is the reverse of `ViewDocumentVersionsAction` for attribute and parameter. The attribute is
     * parsed from `toString`, so an `Integer` 12 or the string "12" both give 12L, even when the
     * parameter says 30.
     */
    private Long getId(HttpServletRequest request, ActionForm actionForm) throws NumberFormatException {
    
        if (request.getAttribute("id")!= null) {      
            return new Long(request.getAttribute("id").toString());    
        }else if (((GenericForm) actionForm).getForwardId() != null) {
            return ((GenericForm) actionForm).getForwardId();
        }else if (request.getParameter("id") != null) {
            return new Long(request.getParameter("id"));
        }else{
            return null;
        }      
    }
}
