// Stand-in for the platform: the portal page (the signed-in user and what the module contributed).
package com.torneno.host;

import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.portal.Contribution;
import com.torneno.suiteapi.web.portal.PortalState;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/portal: the contributions of the signed-in user (type per ObjectTypeMapping, the object). */
public class PortalServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    User user = new PortalState(req).getUser();
    PrintWriter out = page(resp, "Portal of " + (user == null ? "nobody" : user.getUsername()));
    out.println("<ul>");
    for (Contribution c : ServiceLocator.getPageService(WebServiceContextFactory.getServiceContext(req)).getContributions()) {
      Object item = Engine.get(c.getObjectId());
      out.println("<li>Contribution of type " + c.getType() + ": " + esc(label(item == null ? c.getObjectId() : item)) + "</li>");
    }
    out.println("</ul>");
    end(out);
  }
}
