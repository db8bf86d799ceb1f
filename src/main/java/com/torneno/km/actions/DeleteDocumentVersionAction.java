/*
 * Deletes the versions checked in the form from one document, whose id is taken from the form's
 * forwardId. After the delete it tries to read the document again: if that throws
 * InvalidDocumentException, the whole document is gone and the user is sent to the folder that
 * held it, otherwise to "doc". When no versions are checked, nothing is deleted and the action
 * forwards straight to "doc". Privilege, missing-document and other failures each add their own
 * message and forward to "error".
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Deletes a particular version or group of versions of a document
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class DeleteDocumentVersionAction extends BaseViewAction {

    @Override
    public ActionForward main(ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest request, HttpServletResponse response) {

        DocumentService ds = null;

        try {

            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            ds = ServiceLocator.getDocumentService(sc);
            GenericForm gf = (GenericForm) actionForm;

            Long documentId = gf.getForwardId();

            Document doc = null;
            Long folderId = null;
            if (gf.getCb().getDocument() != null) {
                doc = ds.getDocument(documentId);
                // The folder id is captured before deleting, because once every version is removed
                // the document can no longer be read to find it.
                folderId = doc.getFolderId();

                // Each checked value is narrowed with intValue into an Integer array of the same
                // length; for example, checked values 3 and 5 become {3, 5}.
                Integer[] versionIds = new Integer[gf.getCb().getDocument().length];
                for (int i = 0; i < versionIds.length; i++) {
                    versionIds[i] = new Integer(gf.getCb().getDocument()[i].intValue());
                }

                ds.deleteVersions(documentId, versionIds);

                // If the entire document has been deleted, go back to the folder.
                try {
                    // The result is discarded; this call only tests whether the document still
                    // exists after the delete.
                    ds.getDocument(documentId);
                } catch (InvalidDocumentException e) {
                    request.setAttribute("id", folderId);
                    // This returns from inside the inner try, so the outer
                    // InvalidDocumentException handler never sees this expected case.
                    return mapping.findForward("fol");
                }
            }
            return mapping.findForward("doc");
        } catch (PrivilegeException ex) {
            addError(request, new ActionError("error.delete.permissions"));
            return mapping.findForward("error");
        } catch (InvalidDocumentException ex) {
            // Reached when the first getDocument or the delete itself reports the document as
            // invalid.
            addError(request, new ActionError("error.delete.version.noexist"));
            return mapping.findForward("error");
        } catch (Exception ex) {
            addError(request, new ActionError("error.delete.generic"));
            return mapping.findForward("error");
        }
    }
}
