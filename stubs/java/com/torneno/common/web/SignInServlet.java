// Stand-in for the platform: the sign-in page (/signin).
package com.torneno.common.web;

import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.personalization.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;

/** GET lists the users as links; ?user=NAME signs that user in (session attribute "upfs") and goes to the knowledge root page; ?out signs out. */
public class SignInServlet extends HttpServlet {
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    if (request.getParameter("out") != null) {
      HttpSession session = request.getSession(false);
      if (session != null) session.invalidate();
    }
    User user = Engine.user(request.getParameter("user"));
    if (user != null) {
      request.getSession().invalidate();
      request.getSession().setAttribute("upfs", user);
      response.sendRedirect(request.getContextPath() + "/knowledge/PopulateKnowledgeRoot.do");
      return;
    }
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    out.println("<html><head><title>Sign in</title></head><body><h1>Sign in as</h1><ul>");
    for (User u : Engine.users()) {
      out.println("<li><a href=\"" + request.getContextPath() + "/signin?user="
          + URLEncoder.encode(u.getUsername(), StandardCharsets.UTF_8) + "\">"
          + StringEscapeUtils.escapeHtml(u.getUsername()) + "</a> ("
          + StringEscapeUtils.escapeHtml(u.getFirstName() + " " + u.getLastName())
          + (u.isDocAdmin() ? ", document administrator" : "") + ")</li>");
    }
    out.println("</ul></body></html>");
  }
}
