// Stand-in for the platform: the security manager page of a content item, with its update form.
package com.torneno.host;

import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.SecurityHelper;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /host/security?id=ID&data=FQN (default: the module's KMNativeSecurityData, then KMInheritedSecurityData
 * for the parent's entries)&helper=FQN (default KMSecurityHelper)&type=security type (default: the one
 * the request's securityManagerForm holds)&action=UpdateContentSecurity (or UpdatePendingAccessRequests,
 * with data=...PendingAccessRequest and type=knowledgeCenterAccessSecurity). The knowledge center
 * boxes show the request's kcSecurityRules (access approval, hidden from search, changes approval).
 */
public class SecurityServlet extends HostPage {
  private static final String KM = "com.torneno.km.security.";

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    Long id = Long.valueOf(req.getParameter("id"));
    ServiceContext sc = WebServiceContextFactory.getServiceContext(req);
    Content c = ServiceLocator.getContentService(sc).getVersion(id, ContentConstants.VERSION_CURRENT);
    SecurityManagerForm held = (SecurityManagerForm) req.getAttribute("securityManagerForm");
    String type = param(req, "type", held == null ? null : held.getSecurityType());
    SecurityHelper helper = (SecurityHelper) make(param(req, "helper", KM + "KMSecurityHelper"));
    SecurityManagerForm form = new SecurityManagerForm();
    form.setObjectId(id);
    form.setSecurityType(type);
    form.setInstanceId(type);
    PrintWriter out = page(resp, "Security of " + c.getName());
    out.println("<p>Parent: " + esc(helper.getParentName(id, req)) + " (" + helper.getParentId(id, req)
        + "), security vector " + helper.getSecurityVector(id, req) + ", extra " + esc(helper.getExtraOutputMap(id, req)) + "</p>");
    String data = req.getParameter("data");
    table(out, sc, form, data == null ? KM + "KMNativeSecurityData" : data);
    if (data == null) {
      out.println("<h2>Inherited from the parent</h2>");
      table(out, sc, form, KM + "KMInheritedSecurityData");
    }
    String action = param(req, "action", "UpdateContentSecurity");
    out.println("<form method=\"post\" action=\"" + req.getContextPath() + "/knowledge/" + esc(action) + ".do\">"
        + "<input type=\"hidden\" name=\"contentId\" value=\"" + id + "\"><input type=\"hidden\" name=\"objectId\" value=\""
        + id + "\"><input type=\"hidden\" name=\"securityType\" value=\"" + esc(type) + "\">"
        + "<input type=\"hidden\" name=\"instanceId\" value=\"" + esc(type) + "\">"
        + "<p>Updates, e.g. [{\"type\":\"users\",\"id\":\"bob\",\"role\":\"readers\"}] (role \"\" removes):<br>"
        + "<textarea name=\"updates\" rows=\"4\" cols=\"80\"></textarea></p>");
    if (action.equals("UpdateContentSecurity")) {
      out.println(box("doesInherit", c.isInheritSecurity()) + box("wasCleared", false));
      boolean[] rules = (boolean[]) req.getAttribute("kcSecurityRules");
      if (rules != null) {
        out.println(box("requiresAccessApproval", rules[0]) + box("hideKcFromResults", rules[1])
            + box("requiresChangesApproval", rules[2]));
      }
    }
    out.println("<p><input type=\"submit\" value=\"Update\"></p></form>");
    end(out);
  }

  /** The data class's rows for the form; none (null) or the component's failure said as such. */
  private static void table(PrintWriter out, ServiceContext sc, SecurityManagerForm form, String data) throws ServletException {
    Object[] rows;
    try {
      rows = ((SecurityManagerData) make(data)).getList(sc, form);
    } catch (RuntimeException e) {
      out.println("<p>Error: " + esc(e.getMessage()) + "</p>");
      return;
    }
    if (rows == null) {
      out.println("<p>None.</p>");
      return;
    }
    out.println("<table><tr><th>Actor</th><th>Shown as</th><th>Roles</th></tr>");
    for (Object o : rows) {
      MappedSecurityEntry e = (MappedSecurityEntry) o;
      out.println("<tr><td>" + esc(e.getKey()) + "</td><td>" + esc(e.getDisplayValues()) + "</td><td>"
          + esc(e.getRoleValues()) + "</td></tr>");
    }
    out.println("</table>");
  }

  private static String box(String name, boolean checked) {
    return "<p><label><input type=\"checkbox\" name=\"" + name + "\" value=\"true\"" + (checked ? " checked" : "")
        + "> " + name + "</label></p>";
  }
}
