/*
 * Adds the folders and documents checked in the form to the user's favorites, only on POST. Folder
 * ids go to the folder service and document ids to the document service. The message shown depends
 * on which of the two kinds were present. The form's forward type picks the page to return to. Any
 * failure adds an error and goes to the error forward.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.ServletScopesKeys;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Add To Favorites Action Is responsible for adding all the selected
 * items to the Users' Favorites Folder
 * 
 * 
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class AddToFavAction extends BaseUpdateAction {

    /** 
     * @see com.torneno.common.struts.BaseUpdateAction#main(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        // The services are declared before the try block so that every lookup runs inside it and a
        // failure there reaches the generic catch.
        FolderService fs = null;
        DocumentService ds = null;
        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            fs = ServiceLocator.getFolderService(sc);
            ds = ServiceLocator.getDocumentService(sc);
            GenericForm gf = (GenericForm) actionForm;
            
            // These flags record which kinds were actually added, so the message below matches the
            // selection.
            boolean folders = false;
            boolean documents = false;
            // A null array means no folder was checked, and the folder service is then not called
            // at all.
            if (gf.getCb().getFolder() != null) {
                fs.addFoldersToFavorites(gf.getCb().getFolder());
                folders = true;
            }
            
            // If folders were already added and this call throws, those favorites stay added, but
            // the user sees only the error.
            if (gf.getCb().getDocument() != null) {
                ds.addDocumentsToFavorites(gf.getCb().getDocument());
                documents = true;
            }
            
            // Both flags true gives the combined message; no flags true adds no message but still
            // follows the forward below.
            if (folders && documents) {
                addMessage(request, new ActionMessage("message.addedtofavorites.foldersanddocuments"));
            } else if (folders) {
                addMessage(request, new ActionMessage("message.addedtofavorites.folders"));
            } else if (documents) {
                addMessage(request, new ActionMessage("message.addedtofavorites.documents"));
            }
            
            // A forward type of "kc" or "fol" returns to the page it names. Any other value, null
            // included, takes the error forward even though the items were added.
            if (ServletScopesKeys.KEY_KNOWLEDGE_CENTER.equals(gf.getForwardType())) {
                return mapping.findForward("kc");
            } else if (ServletScopesKeys.KEY_FOLDER.equals(gf.getForwardType())) {
                return mapping.findForward("fol");
            } else {
                return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
            }
        } catch (InvalidDocumentException ex) {
            addError(request, new ActionError("error.favorites.add.document.noexist"));
            return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
            
        } catch (InvalidFolderException ex) {
            addError(request, new ActionError("error.favorites.add.folder.noexist"));
            return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
        } catch (Exception ex) {
            addError(request, new ActionError("error.favorites.add.generic"));
            return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
        }
    }
    
}
