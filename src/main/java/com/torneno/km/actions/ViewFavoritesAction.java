/*
 * Shows the favorites panel. It puts an empty `GridResultsForm` under "gridResultsForm" and
 * forwards to success; the catch adds a generic favorites error and forwards to "error".
 */
package com.torneno.km.actions;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.common.struts.BaseViewAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action invokes the main panel for viewing user favorites
 */
public class ViewFavoritesAction extends BaseViewAction {

    public ActionForward main(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            // Configure gridlet
            GridResultsForm grf = new GridResultsForm();
            // Unlike the other grid actions, no param is set, so the grid gets no id from this
            // action.
            request.setAttribute("gridResultsForm", grf);
            
            return mapping.findForward("success");
        } catch (Exception ex) {
            addError(request, "error.view.favorites.generic");
            return mapping.findForward("error");
        }
    }
}
