// Stand-in for the platform: the subscribe page, where a user asks for access to a knowledge center.
package com.torneno.host;

import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /host/subscribe?kcId=ID: GET offers the request, POST records the user as pending on a knowledge
 * center that requires access approval (its administrators then see it in UpdatePendingAccessRequests).
 */
public class SubscribeServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String user = WebServiceContextFactory.getServiceContext(req).getIdentity().getIdentity();
    Long kcId = Long.valueOf(req.getParameter("kcId"));
    Content c = Engine.get(kcId);
    KnowledgeCenter kc = c instanceof KnowledgeCenter && c.isActive() ? (KnowledgeCenter) c : null;
    PrintWriter out = page(resp, "Subscribe to " + (kc == null ? "knowledge center " + kcId : kc.getName()));
    if (kc == null || !kc.isRequiresAccessApproval() || user == null) {
      out.println("<p>This knowledge center takes no access requests.</p>");
    } else if (Engine.accessLevel(user, kcId) >= 1) {
      out.println("<p>You already have access.</p>");
    } else if (req.getMethod().equals("POST")) {
      synchronized (Engine.class) {
        kc.getPendingUsers().add(user);
      }
      out.println("<p>Your request was sent; an administrator of the knowledge center will answer it.</p>");
    } else {
      out.println(kc.getPendingUsers().contains(user) ? "<p>Your request is pending.</p>" : "<form method=\"post\">"
          + "<input type=\"hidden\" name=\"kcId\" value=\"" + kcId + "\"><input type=\"submit\" value=\"Request access\"></form>");
    }
    end(out);
  }
}
