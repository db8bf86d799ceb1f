// Stand-in for the platform: the portal's view of a request; its user is the signed-in username.
package com.torneno.ap2;

import com.torneno.suiteapi.personalization.User;

import javax.servlet.http.HttpServletRequest;

public class PortalRequest {
  private final HttpServletRequest request;

  private PortalRequest(HttpServletRequest request) {
    this.request = request;
  }

  public static PortalRequest retrievePortalRequest(HttpServletRequest request) {
    return new PortalRequest(request);
  }

  /** The username of the session's user (attribute "upfs"). */
  public String getUser() {
    return ((User) request.getSession().getAttribute("upfs")).getUsername();
  }
}
