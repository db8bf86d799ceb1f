// Stand-in for the platform: the signed-in user's notifications (invitations with their answer form).
package com.torneno.host;

import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.portal.PortalNotificationService.Notification;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/notifications: sent, sender, application/type and attributes of each, oldest first; an invitation can be answered. */
public class NotificationServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    PrintWriter out = page(resp, "Notifications");
    out.println("<table><tr><th>Sent</th><th>From</th><th>Type</th><th>Attributes</th></tr>");
    for (Notification n : ServiceLocator.getPortalNotificationService(WebServiceContextFactory.getServiceContext(req))
        .getNotifications()) {
      out.println("<tr><td>" + n.getSent() + "</td><td>" + esc(n.getSender()) + "</td><td>" + esc(n.getApplication())
          + "/" + esc(n.getType()) + "</td><td>" + esc(n.getAttributes()) + answer(req, n) + "</td></tr>");
    }
    out.println("</table>");
    end(out);
  }

  /** For an invitation: a form that accepts or declines it (the answer goes back to its sender). */
  private static String answer(HttpServletRequest req, Notification n) {
    if (!"SENT_INVITATION".equals(n.getType())) return "";
    Map<Object, Object> a = n.getAttributes();
    return "<form method=\"post\" action=\"" + req.getContextPath() + "/knowledge/ProcessInvitationToKnowledgeCenter.do\">"
        + "<input type=\"hidden\" name=\"kcId\" value=\"" + esc(a.get("kcid")) + "\"><input type=\"hidden\" name=\"kcName\" value=\""
        + esc(a.get("kcname")) + "\"><input type=\"hidden\" name=\"sender\" value=\"" + esc(a.get("sender"))
        + "\">Message <input name=\"msg\"> <input type=\"submit\" name=\"status\" value=\"Accepted\">"
        + " <input type=\"submit\" name=\"status\" value=\"Declined\"></form>";
  }
}
