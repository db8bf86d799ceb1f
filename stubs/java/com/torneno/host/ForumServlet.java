// Stand-in for the platform: the forum page (the forum's name, the item it discusses, the way back).
package com.torneno.host;

import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.forums.Forum;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/forum?forumId=ID */
public class ForumServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    Forum f = ServiceLocator.getDiscussionMetadataCoreService(WebServiceContextFactory.getServiceContext(req))
        .getForum(Long.valueOf(req.getParameter("forumId")));
    if (f == null) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No forum " + req.getParameter("forumId"));
      return;
    }
    PrintWriter out = page(resp, "Forum " + f.getName());
    out.println("<p>Created by " + esc(f.getCreator()) + " on " + f.getDateCreated() + "</p><ul>");
    for (LocalObject o : f.getRelateds() == null ? new LocalObject[0] : f.getRelateds()) {
      Object item = o.getId() instanceof Long ? Engine.get((Long) o.getId()) : o.getId();
      out.println("<li>Discusses " + esc(label(item == null ? o.getId() : item)) + "</li>");
    }
    out.println("</ul>");
    Object exit = req.getSession().getAttribute("forumExitURL");
    if (exit != null) out.println("<p><a href=\"" + esc(req.getContextPath() + exit) + "\">Back</a></p>");
    end(out);
  }
}
