// Stand-in for the platform: the grid page; renders a data class's rows for a form made from the request.
package com.torneno.host;

import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ResultPage;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;

/**
 * /host/grid?data=FQN&form=FQN&start=0&size=-1&sort=name&asc=true, plus the form's fields (param,
 * a number, is set as a Long) and the grid's configuration parameters (e.g. query, extensions);
 * select=NAME adds a first column of check boxes named NAME whose values are the rows' ids.
 */
public class GridServlet extends HostPage {
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    Object data = make(req.getParameter("data"));
    ServiceContext sc = WebServiceContextFactory.getServiceContext(req);
    Object[] rows;
    int total;
    try {
      ActionForm form = req.getParameter("form") == null ? null : (ActionForm) make(req.getParameter("form"));
      if (form != null) {
        Map<String, String[]> fields = new HashMap<String, String[]>(req.getParameterMap());
        fields.remove("param");
        BeanUtils.populate(form, fields);
        String p = req.getParameter("param");
        if (p != null) MethodUtils.invokeMethod(form, "setParam", p.matches("-?\\d+") ? (Object) Long.valueOf(p) : p);
      }
      if (data instanceof SecurityManagerData) {
        rows = ((SecurityManagerData) data).getList(sc, form);
        total = rows == null ? 0 : rows.length;
      } else {
        GridPageData grid = (GridPageData) data;
        grid.setConfigParams(params(req));
        String sort = req.getParameter("sort");
        ResultPage page = grid.getPage(sc, form, sort == null ? null : new ColumnSortAttribute(sort),
            !"false".equals(req.getParameter("asc")), Integer.parseInt(param(req, "start", "0")),
            Integer.parseInt(param(req, "size", "-1")));
        rows = page.getResults();
        total = page.getAvailableItems();
      }
    } catch (ReflectiveOperationException e) {
      throw new ServletException(e);
    } catch (RuntimeException e) {
      PrintWriter out = page(resp, "Grid " + data.getClass().getSimpleName());
      out.println("<p>Error: " + esc(e.getMessage()) + "</p>");
      end(out);
      return;
    }
    PrintWriter out = page(resp, "Grid " + data.getClass().getSimpleName());
    String select = req.getParameter("select");
    out.println("<p>Total: " + total + "</p><table><tr>" + (select == null ? "" : "<th></th>"));
    Set<String> columns = new LinkedHashSet<String>();
    for (Object row : rows == null ? new Object[0] : rows) {
      for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(row)) {
        if (d.getReadMethod() != null && !d.getName().equals("class")) columns.add(d.getName());
      }
    }
    for (String c : columns) out.print("<th>" + esc(c) + "</th>");
    out.println("</tr>");
    for (Object row : rows == null ? new Object[0] : rows) {
      out.print("<tr>");
      if (select != null) out.print("<td><input type=\"checkbox\" name=\"" + esc(select) + "\" value=\"" + esc(cell(row, "id")) + "\"></td>");
      for (String c : columns) out.print("<td>" + esc(cell(row, c)) + "</td>");
      out.println("</tr>");
    }
    out.println("</table>");
    end(out);
  }

  private static Object cell(Object row, String column) {
    try {
      return PropertyUtils.isReadable(row, column) ? PropertyUtils.getProperty(row, column) : "";
    } catch (Exception e) {
      return "";
    }
  }
}
