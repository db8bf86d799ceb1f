// Stand-in for the platform: the sign-in check in front of every page.
package com.torneno.common.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** A request without a signed-in user (session attribute "upfs") goes to /signin; /signin itself and static files (a last path segment with an extension other than .do or .jsp) pass. */
public class SignInFilter implements Filter {
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest request = (HttpServletRequest) req;
    HttpSession session = request.getSession(false);
    String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
    String last = path.substring(path.lastIndexOf('/') + 1);
    boolean staticFile = last.contains(".") && !last.endsWith(".do") && !last.endsWith(".jsp");
    if ((session != null && session.getAttribute("upfs") != null) || path.equals("/signin") || staticFile) {
      chain.doFilter(req, res);
    } else {
      ((HttpServletResponse) res).sendRedirect(request.getContextPath() + "/signin");
    }
  }
}
