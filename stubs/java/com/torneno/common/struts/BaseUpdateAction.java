// Stand-in for the platform: base of the update actions (method check, then prepare, or validate and main).
package com.torneno.common.struts;

import com.torneno.asi.components.hierarchy.HierarchyUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * The rule: a request with parameter prepare=true runs prepare. Any other request runs
 * validate(mapping, form, request, parameter "currentStep"); with errors they are saved and prepare
 * runs (the form page again), else main runs. When main returns null, prepare runs; when prepare
 * returns null, the "error" forward is taken. When main sets one of the request attributes that say
 * the communities changed (TREE_CHANGES), the navigation pane (the session's cached tree) is rebuilt.
 */
public abstract class BaseUpdateAction extends BaseAction {
  private static final String PARAMS = BaseUpdateAction.class.getName() + ".params";
  private static final String[] TREE_CHANGES = {"refreshCommunityNode", "hierarchyAddedCommunity", "hierarchyAddedKC"};

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    ActionForward forward = checkMethod(mapping, request);
    if (forward != null) return forward;
    if (!"true".equals(request.getParameter("prepare"))) {
      ActionErrors errors = validate(mapping, form, request, request.getParameter("currentStep"));
      if (errors == null || errors.isEmpty()) {
        forward = main(mapping, form, request, response);
        for (String change : TREE_CHANGES) {
          if (Boolean.TRUE.equals(request.getAttribute(change))) HierarchyUtil.clearAll(request.getSession());
        }
      } else {
        addErrors(request, errors);
      }
    }
    if (forward == null) forward = prepare(mapping, form, request, response);
    return forward != null ? forward : mapping.findForward("error");
  }

  protected ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    return mapping.findForward("prepare");
  }

  public abstract ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response);

  /** Errors that keep main from running; none by default. */
  protected ActionErrors validate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      String currentStep) {
    return null;
  }

  /**
   * The request's fields: String[] for each text field, FileItem for each file field. A multipart
   * body is parsed here (once per request), so the mapping must have no form bean, which would
   * read the body first.
   */
  protected Map decodeParameters(HttpServletRequest request) {
    Map<String, Object> params = (Map<String, Object>) request.getAttribute(PARAMS);
    if (params != null) return params;
    params = new HashMap<String, Object>();
    if (ServletFileUpload.isMultipartContent(request)) {
      HttpServletRequest raw = request instanceof MultipartRequestWrapper
          ? ((MultipartRequestWrapper) request).getRequest() : request;
      try {
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(raw)) {
          if (!item.isFormField()) {
            params.put(item.getFieldName(), item);
            continue;
          }
          String[] old = (String[]) params.get(item.getFieldName());
          String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
          values[values.length - 1] = item.getString("UTF-8");
          params.put(item.getFieldName(), values);
        }
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read the multipart request", e);
      }
    } else {
      for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
        String name = names.nextElement();
        params.put(name, request.getParameterValues(name));
      }
    }
    request.setAttribute(PARAMS, params);
    return params;
  }
}
