// Stand-in for the platform: base of the view actions (method check, then main).
package com.torneno.common.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class BaseViewAction extends BaseAction {
  /** Session attribute: the path (with query) of the last view shown by a GET, for goToLastOnError. */
  private static final String LAST_VIEW = "lastViewPath";

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    ActionForward forward = checkMethod(mapping, request);
    if (forward != null) return forward;
    forward = main(mapping, form, request, response);
    HttpSession session = request.getSession();
    boolean error = forward != null && "error".equals(forward.getName());
    if (goToLastOnError(request)) {
      // Back to the last view, in this request, so its page shows this request's errors.
      String last = (String) session.getAttribute(LAST_VIEW);
      return error && last != null ? new ActionForward(last) : forward;
    }
    if (forward != null && !error && "GET".equals(request.getMethod())
        && request.getAttribute("javax.servlet.forward.request_uri") == null) {
      String query = request.getQueryString();
      session.setAttribute(LAST_VIEW, request.getServletPath() + (query == null ? "" : "?" + query));
    }
    return forward;
  }

  public abstract ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response);

  /** True: an "error" result goes back to the last view instead of the error page. */
  protected boolean goToLastOnError(HttpServletRequest request) {
    return false;
  }
}
