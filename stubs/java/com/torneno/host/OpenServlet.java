// Stand-in for the platform: opens a content id on its own page, by the content's type.
package com.torneno.host;

import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * /host/open?id=ID (SearchContent's page for an id, and the tree's links): forwards to the module's
 * action for a community, knowledge center, folder or document; an unknown id, or one the user may
 * not read, ends on the error page with its message.
 */
public class OpenServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(req);
    String id = req.getParameter("id");
    String to = "/WEB-INF/jsp/error.jsp";
    ActionMessages errors = new ActionMessages();
    try {
      int type = ServiceLocator.getContentService(sc).getContent(Long.valueOf(id)).getType();
      to = "/knowledge/" + (type == 16 ? "ConvertCommunityToContentId" : type == 2 ? "ConvertFolderToContentId"
          : type == 1 ? "ViewDocumentVersions" : "ConvertKcToContentId") + ".do";
    } catch (PrivilegeException e) {
      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errorcode.KM_INSUFFICIENT_USER_PRIVILEGES", sc.getIdentity().getIdentity(), id));
    } catch (InvalidContentException | NumberFormatException e) {
      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errorcode.KM_INVALID_CONTENT", id));
    }
    req.setAttribute(Globals.ERROR_KEY, errors);
    req.getRequestDispatcher(to).forward(req, resp);
  }
}
