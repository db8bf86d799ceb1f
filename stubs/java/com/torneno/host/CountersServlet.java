// Stand-in for the platform: the navigation counters of the signed-in user.
package com.torneno.host;

import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.portal.NavigationCounter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/counters: each configured counter's count. */
public class CountersServlet extends HostPage {
  private static final String[] COUNTERS = {
      "com.torneno.km.RemainingStorageQuotaCounter", "com.torneno.km.RemainingStoragePercentageCounter"};

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(req);
    PrintWriter out = page(resp, "Counters");
    out.println("<ul>");
    for (String c : COUNTERS) {
      Integer count = ((NavigationCounter) make(c)).getCount(sc);
      out.println("<li>" + esc(c.substring(c.lastIndexOf('.') + 1)) + ": " + count + "</li>");
    }
    out.println("</ul>");
    end(out);
  }
}
