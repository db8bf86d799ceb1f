// Stand-in for the platform: helpers of the content actions.
package com.torneno.content.actions;

import com.torneno.content.forms.GenericContentForm;
import com.torneno.suiteapi.personalization.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class ContentActionUtils {
  private ContentActionUtils() {
  }

  /** Whether the session's user (attribute "upfs") is a document administrator. */
  public static boolean isContentAdmin(HttpSession session) {
    User user = (User) session.getAttribute("upfs");
    return user != null && user.isDocAdmin();
  }

  /** The content id: request parameter "id", else request attribute "id" (set by an earlier action), else the form's id. */
  public static Long getId(HttpServletRequest request, GenericContentForm form) {
    String param = request.getParameter("id");
    if (param != null) return Long.valueOf(param);
    Object attribute = request.getAttribute("id");
    return attribute != null ? Long.valueOf(attribute.toString()) : form.getId();
  }

  /** The section of the navigation to show as current (request attribute "navSection"). */
  public static void setNavSection(HttpServletRequest request, String section) {
    request.setAttribute("navSection", section);
  }
}
