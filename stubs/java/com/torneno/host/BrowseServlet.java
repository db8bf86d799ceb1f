// Stand-in for the platform: the browse dropdown page; an object and its parents up to the top.
package com.torneno.host;

import com.torneno.asi.components.browse.DropdownResolver;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/browse?resolver=FQN&id=ID: the chain from the object up, each "name (id)". */
public class BrowseServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    DropdownResolver resolver = (DropdownResolver) make(req.getParameter("resolver"));
    ServiceContext sc = WebServiceContextFactory.getServiceContext(req);
    List<Object> chain = new ArrayList<Object>();
    // A resolver may give the same parent again (a fixed top value), which ends the chain too.
    for (Object o = resolver.getObject(sc, req.getParameter("id")); o != null && !chain.contains(o);
        o = resolver.getParent(sc, o)) {
      chain.add(o);
    }
    PrintWriter out = page(resp, "Browse " + req.getParameter("id"));
    out.println("<ol>");
    for (Object o : chain) out.println("<li>" + esc(label(o)) + "</li>");
    out.println("</ol>");
    end(out);
  }
}
