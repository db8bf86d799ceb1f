/*
 * Checks out one document by locking the first id in the form's checked document array through the
 * document service. The same id is also placed in request attribute "lockedDocId" for the success
 * view. Only element 0 is used, so any further checked ids are ignored. When the array is null,
 * nothing is locked and the action still forwards to "success". Known service exceptions are
 * logged and mapped to message keys, and every failure forwards to "error".
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class DocumentCheckoutAction extends BaseUpdateAction {

    private static final String LOG_NAME = DocumentCheckoutAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);

    /*
     * (non-Javadoc)
     * @see
     * com.torneno.common.struts.BaseUpdateAction#main(org.apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public ActionForward main(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {

        DocumentService ds = null;

        try {

            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            ds = ServiceLocator.getDocumentService(sc);

            GenericForm gf = (GenericForm) actionForm;

            if (gf.getCb().getDocument() != null) {
                // An empty array throws here; that exception falls to the generic handler, so the
                // user reaches "error" without a message.
                ds.lockDocument(gf.getCb().getDocument()[0]);
                request.setAttribute("lockedDocId", gf.getCb().getDocument()[0]);
            }

            return mapping.findForward("success");
        } catch (InvalidUserException ex) {
            LOG.error(ex, ex);
            addError(request, "error.unlock.document.invaliduser");
        } catch (InvalidDocumentException ex) {
            LOG.error(ex, ex);
            addError(request, "error.unlock.document.noexist");
        } catch (PrivilegeException ex) {
            LOG.error(ex, ex);
            addError(request, "error.unlock.document.permissions");
        } catch (Exception ex) {
            // Unexpected exceptions are only logged; no user-facing message is added before the
            // error forward.
            LOG.error(ex, ex);
        }

        return mapping.findForward("error");
    }
}
