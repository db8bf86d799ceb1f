// Stand-in for the platform: the signed-in user's notifications.
package com.torneno.host;

import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.portal.PortalNotificationService.Notification;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/notifications: sent, sender, application/type and attributes of each, oldest first. */
public class NotificationServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    PrintWriter out = page(resp, "Notifications");
    out.println("<table border=\"1\"><tr><th>Sent</th><th>From</th><th>Type</th><th>Attributes</th></tr>");
    for (Notification n : ServiceLocator.getPortalNotificationService(WebServiceContextFactory.getServiceContext(req))
        .getNotifications()) {
      out.println("<tr><td>" + n.getSent() + "</td><td>" + esc(n.getSender()) + "</td><td>" + esc(n.getApplication())
          + "/" + esc(n.getType()) + "</td><td>" + esc(n.getAttributes()) + "</td></tr>");
    }
    out.println("</table>");
    end(out);
  }
}
