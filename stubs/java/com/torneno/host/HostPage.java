// Stand-in for the platform: what the host pages share (plain HTML output, parameters, class lookup).
package com.torneno.host;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;

abstract class HostPage extends HttpServlet {
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    doGet(req, resp);
  }

  static String esc(Object o) { return StringEscapeUtils.escapeHtml(String.valueOf(o)); }

  /** Starts a page with its title as heading; the caller ends it with end(out). */
  static PrintWriter page(HttpServletResponse resp, String title) throws IOException {
    resp.setContentType("text/html;charset=UTF-8");
    PrintWriter out = resp.getWriter();
    out.println("<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>");
    return out;
  }

  static void end(PrintWriter out) { out.println("</body></html>"); }

  static String param(HttpServletRequest req, String name, String dflt) {
    String v = req.getParameter(name);
    return v == null || v.isEmpty() ? dflt : v;
  }

  /** The first value of each request parameter. */
  static Map<String, String> params(HttpServletRequest req) {
    Map<String, String> m = new LinkedHashMap<String, String>();
    for (Enumeration<String> e = req.getParameterNames(); e.hasMoreElements();) {
      String n = e.nextElement();
      m.put(n, req.getParameter(n));
    }
    return m;
  }

  /** A new instance of the named class. */
  static Object make(String className) throws ServletException {
    try {
      return Class.forName(className, true, Thread.currentThread().getContextClassLoader())
          .getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new ServletException("Cannot make " + className, e);
    }
  }

  /** "name (id)" for a bean with a name, else the object's text. */
  static String label(Object o) {
    try {
      if (o != null && PropertyUtils.isReadable(o, "name")) {
        Object id = PropertyUtils.isReadable(o, "id") ? PropertyUtils.getProperty(o, "id") : null;
        return PropertyUtils.getProperty(o, "name") + (id == null ? "" : " (" + id + ")");
      }
    } catch (Exception e) {
      // fall back to the text
    }
    return String.valueOf(o);
  }
}
