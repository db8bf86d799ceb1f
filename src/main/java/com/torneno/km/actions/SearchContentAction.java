/*
 * Routes an "id" parameter: a value that parses as a long forwards to "success", and anything else
 * goes to the search forward with the raw value stored as "query".
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchContentAction extends BaseViewAction
{
  private static final String FORWARD_SEARCH = "search";

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    String query = request.getParameter("id");

    try
    {
      // The parsed value is discarded; only whether parsing succeeds matters. "123" passes, while
      // null or "abc" fails.
      Long.parseLong(query);
    }
    catch (Exception e)
    {
      request.setAttribute("query", query);
      return mapping.findForward(FORWARD_SEARCH);
    }
    return mapping.findForward("success");
  }

}
