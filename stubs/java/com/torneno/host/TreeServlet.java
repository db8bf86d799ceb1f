// Stand-in for the platform: the navigation tree page; a node and its children, cached per session.
package com.torneno.host;

import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.asi.components.hierarchy.beans.CollabHome;
import com.torneno.asi.components.hierarchy.beans.PersonalCollab;
import com.torneno.asi.components.hierarchy.beans.PublicCommunities;
import com.torneno.suiteapi.content.Content;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /host/tree?builder=FQN&node=ID&hierarchy=publicCommunities plus the builder's configuration
 * parameters (noncontainers, write-only, results-limit), which the expand links pass on. The
 * builder defaults to the module's collaboration home; a child expands with the builder of its kind
 * (a folder has none here: the knowledge center builder is for knowledge centers).
 * reload=true drops the session's cached nodes first. A content node's name opens it (SearchContent).
 */
public class TreeServlet extends HostPage {
  private static final String KM = "com.torneno.km.asi.";

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    Map<String, String> config = params(req);
    if (config.remove("reload") != null) HierarchyUtil.clearAll(req.getSession());
    String node = param(req, "node", "0");
    NodeBuilder builder = (NodeBuilder) make(param(req, "builder", KM + "CollabHomeBuilder"));
    builder.setConfigParams(config);
    Node current;
    try {
      current = builder.buildCurrentNode(this, req, node);
    } catch (RuntimeException e) { // e.g. a folder given to the knowledge center builder
      current = null;
    }
    Node[] children = HierarchyUtil.getChildren(req.getSession(), param(req, "hierarchy", "publicCommunities"),
        builder, this, req, node);
    StringBuilder pass = new StringBuilder();
    for (Map.Entry<String, String> e : config.entrySet()) {
      if (!e.getKey().equals("builder") && !e.getKey().equals("node")) {
        pass.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
      }
    }
    PrintWriter out = page(resp, current == null ? "Node " + node : current.getName() + " (" + current.getId() + ")");
    out.println("<ul>");
    for (Node n : children == null ? new Node[0] : children) {
      if (n == null) continue;
      String name = esc(n.getName());
      if (n.getObject() instanceof Content) { // opens on its own page, as SearchContent opens an id
        name = "<a href=\"" + req.getContextPath() + "/knowledge/SearchContent.do?id=" + esc(n.getId()) + "\">" + name + "</a>";
      }
      out.print("<li>" + name + " (" + esc(n.getId()) + ")");
      String next = builderFor(n.getObject());
      if (n.getHasChildren()) {
        out.print(next == null ? " (has children)" : " <a href=\"?builder=" + next + "&amp;node="
            + URLEncoder.encode(n.getId(), "UTF-8") + esc(pass) + "\">expand</a>");
      }
      out.println("</li>");
    }
    out.println("</ul><p><a href=\"?reload=true&amp;builder=" + esc(builder.getClass().getName()) + "&amp;node="
        + URLEncoder.encode(node, "UTF-8") + esc(pass) + "\">Reload</a></p>");
    end(out);
  }

  private static String builderFor(Object o) {
    if (o instanceof CollabHome) return KM + "CollabHomeBuilder";
    if (o instanceof PublicCommunities) return KM + "PublicCommunitiesBuilder";
    if (o instanceof PersonalCollab) return KM + "PersonalCollabBuilder";
    int type = ((Content) o).getType();
    return type == 16 ? KM + "CommunityBuilder" : (type & 12) != 0 ? KM + "KnowledgeCenterBuilder" : null;
  }
}
