/*
 * Sets up the statistics page of a knowledge center, allowing only users at a required access
 * level. The form holds a content id. That id is used for the access check and the name lookup. A
 * separate id from `KnowledgeCenterService` keys the statistics grid and the "kcId" attribute.
 * Failures add one of three `ErrorCode`s, reset the decorator and target, and forward to "error".
 */
package com.torneno.km.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.km.forms.AdministrationForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action sets up the forward page for KC statistics.
 * 
 */
public class ViewKCStatistics extends BaseViewAction {

    private static final Logger LOG = Logger.getLogger(ViewKCStatistics.class);

    @Override
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {

        AdministrationForm form = (AdministrationForm) actionForm;

        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        ContentService cs = ServiceLocator.getContentService(sc);
        KnowledgeCenterService kcs = ServiceLocator.getKnowledgeCenterService(sc);

        try {
            Long contentKcId = form.getKcId();

            // Fetched before the access check, so a failure here reaches a catch block before
            // privileges are ever tested.
            Long collabKcId = kcs.getKnowledgeCenterIdForContentId(form.getKcId());

            // First check to make sure that this user is a doc admin
            // for this KC.

            Integer al = cs.getAccessLevel(contentKcId, 30);

            // If the user is not a doc admin, we cannot show the statistics
            // page
            if (3 != al.intValue()) {
                // Any level other than exactly 3 becomes a `PrivilegeException`, so it meets the
                // same catch as privilege failures raised by the services. A null level throws on
                // unboxing instead and lands in the generic catch.
                throw new PrivilegeException("User is not a Document Administrator");
            }

            // Now configure the statistic gridlet
            GridResultsForm grf = new GridResultsForm();
            grf.setParam(collabKcId);
            request.setAttribute("gridResultsForm", grf);
            request.setAttribute("kcId", collabKcId);

            // Looked up after the grid attributes are set, so a failure here still leaves them on
            // the request while forwarding to "error".
            String kcName = cs.getVersion(contentKcId, ContentConstants.VERSION_CURRENT).getName();
            form.setKcNameStatistics(kcName);

            return mapping.findForward("success");

        } catch (InvalidContentException ice) {
            LOG.debug("The Knowledge Center does not exist or has been deleted.");
            addError(request, ErrorCode.KC_STATS_INVALID_CONTENT);
        } catch (PrivilegeException pe) {
            LOG.debug("User does not have sufficient privileges to " + "view the statistics of this KC.");
            addError(request, ErrorCode.KC_STATS_INSUFFICIENT_PRIVILEGES);
        } catch (Exception ex) {
            // Any other exception, including the null-level case, gets `KC_STATS`, and the
            // exception is not passed to the logger.
            LOG.debug("The Knowledge Center does not exist (invalid version)");
            addError(request, ErrorCode.KC_STATS);
        }

        // Runs only on the failure paths, since success returns earlier.
        Decorators.resetDecoratorAndTarget(request, false);
        return mapping.findForward("error");
    }
}
