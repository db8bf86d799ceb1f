// Stand-in for the platform: what BaseViewAction and BaseUpdateAction share (method check, errors, messages).
package com.torneno.common.struts;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

abstract class BaseAction extends Action {

  /** Null when @SupportedHttpMethods allows the request's method (or is absent); else the "error" forward, with an error saved. */
  ActionForward checkMethod(ActionMapping mapping, HttpServletRequest request) {
    SupportedHttpMethods allowed = getClass().getAnnotation(SupportedHttpMethods.class);
    if (allowed == null) return null;
    for (SupportedHttpMethods.Method m : allowed.value()) {
      if (m.name().equalsIgnoreCase(request.getMethod())) return null;
    }
    addError(request, new ActionError("error.method.unsupported", request.getMethod()));
    return mapping.findForward("error");
  }

  protected void addError(HttpServletRequest request, String property, ActionError error) {
    ActionMessages errors = getErrors(request);
    errors.add(property, error);
    saveErrors(request, errors);
  }

  protected void addError(HttpServletRequest request, ActionError error) {
    addError(request, ActionMessages.GLOBAL_MESSAGE, error);
  }

  protected void addError(HttpServletRequest request, String key) {
    addError(request, new ActionError(key));
  }

  protected void addError(HttpServletRequest request, ErrorCode code) {
    addError(request, new ActionError(code.getKey()));
  }

  protected void addError(HttpServletRequest request, ErrorCode code, Object[] args) {
    addError(request, new ActionError(code.getKey(), args));
  }

  protected void addMessage(HttpServletRequest request, ActionMessage message) {
    ActionMessages messages = getMessages(request);
    messages.add(ActionMessages.GLOBAL_MESSAGE, message);
    saveMessages(request, messages);
  }
}
