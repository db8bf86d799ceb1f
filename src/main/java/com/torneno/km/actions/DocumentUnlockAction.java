/*
 * Unlocks a document. It builds a service context from the request, gets the document service,
 * reads the document id from the "id" request parameter and asks the service to unlock that
 * document. On success it goes to the "success" forward. Invalid-user, missing-document and
 * privilege failures each log the exception, add their own error key and go to "error". Any other
 * failure is logged and goes to "error" with no error key added.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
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

/**
 * Unlock a locked document.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class DocumentUnlockAction extends BaseUpdateAction {
    private static final String LOG_NAME = DocumentUnlockAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);

    @Override
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        DocumentService ds = null;
        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            ds = ServiceLocator.getDocumentService(sc);
            Long docId = getDocId(request);
            // When the "id" parameter is absent, docId is null and is passed to the service
            // unchanged.
            ds.unlockDocument(docId);
            return mapping.findForward("success");
        } catch (InvalidUserException ex) {
            LOG.error(ex, ex);
            addError(request, "error.unlock.document.invaliduser");
            return mapping.findForward("error");
        } catch (InvalidDocumentException ex) {
            LOG.error(ex, ex);
            addError(request, "error.unlock.document.noexist");
            return mapping.findForward("error");
        } catch (PrivilegeException ex) {
            LOG.error(ex, ex);
            addError(request, "error.unlock.document.permissions");
            return mapping.findForward("error");
        } catch (Exception ex) {
            LOG.error(ex, ex);
            return mapping.findForward("error");
        }
    }

    private Long getDocId(HttpServletRequest request) {
        // Returns null when the parameter is missing. A value such as "abc" makes the Long
        // constructor throw NumberFormatException, which propagates to main.
        return request.getParameter("id") != null ? new Long(request.getParameter("id")) : null;
    }
}
