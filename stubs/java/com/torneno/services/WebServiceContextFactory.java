// Stand-in for the platform: builds service contexts from the signed-in user (session attribute "upfs").
package com.torneno.services;

import com.torneno.suiteapi.personalization.User;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class WebServiceContextFactory {
  private WebServiceContextFactory() { }

  public static ServiceContext getServiceContext(HttpServletRequest request) {
    User u = (User) request.getSession().getAttribute("upfs");
    return new ServiceContext(u == null ? null : u.getUsername(), request.getLocale());
  }

  public static ServiceContext getServiceContext(HttpSession session) {
    User u = (User) session.getAttribute("upfs");
    return new ServiceContext(u == null ? null : u.getUsername(), null);
  }

  public static ServiceContext getServiceContext(String username) {
    return new ServiceContext(username, null);
  }
}
