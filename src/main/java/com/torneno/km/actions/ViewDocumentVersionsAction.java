/*
 * Prepares the document versions page. It resolves a document id from the request or the form and
 * loads the document through `DocumentService`. It then stores the converted document, the chain
 * of its parent folders, and a `GridResultsForm` carrying the id as request attributes before
 * forwarding to success. `PrivilegeException` adds a permissions error; any other exception,
 * including a non-numeric id, adds the generic error. Both forward to "error".
 */
package com.torneno.km.actions;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.ac.util.AdminUtil;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewDocumentVersionsAction extends BaseViewAction {
    private static final String LOG_NAME = ViewDocumentVersionsAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    private static final int DEF_START_INDEX = 0;
    /**
     * Passed with `DEF_START_INDEX` as the paging window for the parent-folder lookup.
     */
    private static final int DEF_BATCH_SIZE = -1;

    private static final String ERROR_GENERIC = "error.view.document.versions.generic";

    @Override
    public ActionForward main(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {
        DocumentService   ds =    null;
        FolderService     fs =    null;

        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            ds = ServiceLocator.getDocumentService(sc);
            fs = ServiceLocator.getFolderService(sc);

            // When none of the three sources holds an id, null is passed on to `getDocument`
            // unchanged.
            Long id  = getId(request, actionForm);

            Document doc = ds.getDocument(id);
            request.setAttribute("doc",AdminUtil.getCollaborationDocument(doc,fs));
            // Parent folders of the document's own folder, sorted by id ascending. Only the
            // results array is kept.
            request.setAttribute("parentFolders", fs.getParentFoldersPaging(doc.getFolderId(), DEF_START_INDEX, DEF_BATCH_SIZE, Folder.SORT_BY_ID, Constants.SORT_ORDER_ASCENDING).getResults());

            // Now configure a form bean to enable the document versions gridlet
            GridResultsForm grf = new GridResultsForm();
            // The versions grid receives the same id the document was loaded with.
            grf.setParam(id);
            request.setAttribute("gridResultsForm", grf);
            
            return mapping.findForward("success");
        } catch (PrivilegeException ex) {
            LOG.error("Insufficient privileges to view this document versions", ex);
            addError(request, new ActionError("error.view.document.versions.permissions"));
            return mapping.findForward("error");
        } catch (Exception ex) {
            LOG.error("An error occurred retrieving the KC", ex);
            addError(request, new ActionError(ERROR_GENERIC));
            return mapping.findForward("error");
        }
    }

    /**
     * Precedence is request parameter, then request attribute, then the form's forward id. For
     * example, "?id=42" with an attribute of 7 yields 42. A non-numeric parameter throws
     * `NumberFormatException`, and a non-Long attribute fails the cast; `main` turns either into
     * the generic error.
     */
    private Long getId(HttpServletRequest request, ActionForm actionForm) throws NumberFormatException {
        if (request.getParameter("id") != null) {
            return new Long(request.getParameter("id"));
        }else if (request.getAttribute("id")!= null) {      
                return (Long) request.getAttribute("id");    
        }else if (((GenericForm) actionForm).getForwardId() != null) {
            return ((GenericForm) actionForm).getForwardId();
        }else{
            return null;
        }      
    }
}
