// Stand-in for the platform: grid data listing content of the engine, by call type.
package com.torneno.content.dataclasses;

import com.torneno.asi.components.browse.BrowseForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.struts.action.ActionForm;

public abstract class AbstractContentsData extends GridPageData implements ContentConstants {

  /**
   * callType "container": the children of the form's id (GridResultsForm param or BrowseForm root
   * node; the knowledge root when none or 0); "personalAndTeams": the user's personal and team
   * knowledge centers; "search": readable, searchable content below the form's id whose name or
   * description holds the grid parameter "query". Sorted by the column "name", "description" or
   * "creator".
   */
  public ResultPage getPage(ServiceContext sc, ActionForm form, ColumnSortAttribute sort, boolean ascending,
      int startIndex, int batchSize, String callType) throws WebComponentException {
    String name = sort == null ? "" : String.valueOf(sort.getName());
    Integer column = name.equals("description") ? COLUMN_DESCRIPTION : name.equals("creator") ? COLUMN_CREATOR : COLUMN_NAME;
    Integer order = ascending ? Constants.SORT_ORDER_ASCENDING : Constants.SORT_ORDER_DESCENDING;
    try {
      ContentService cs = ServiceLocator.getContentService(sc);
      if ("personalAndTeams".equals(callType)) {
        return cs.getPersonalAndTeamsPaging(new ContentFilter(12), startIndex, batchSize, column, order);
      }
      Object param = form instanceof BrowseForm ? ((BrowseForm) form).getRootNodeId()
          : form instanceof GridResultsForm ? ((GridResultsForm) form).getParam() : null;
      Long id = param == null || String.valueOf(param).equals("0") ? KNOWLEDGE_ROOT : Long.valueOf(String.valueOf(param));
      if (!"search".equals(callType)) {
        return cs.getChildrenPaging(id, new ContentFilter(255), Integer.valueOf(0), startIndex, batchSize, column, order);
      }
      return search(sc.getIdentity().getIdentity(), id, getConfigParams().get("query"), column, ascending, startIndex, batchSize);
    } catch (RuntimeException e) {
      throw new WebComponentException(e.getMessage());
    }
  }

  private static ResultPage search(String user, Long root, String query, Integer column, boolean ascending,
      int startIndex, int batchSize) {
    String q = query == null ? "" : query.trim().toLowerCase();
    List<Content> found = new ArrayList<Content>();
    for (Content c : Engine.descendants(root)) {
      String text = (c.getName() + " " + (c.getDescription() == null ? "" : c.getDescription())).toLowerCase();
      if (c.isActive() && c.visibilityContains(2) && text.contains(q) && Engine.accessLevel(user, c.getId()) >= 1) {
        found.add(c.copy());
      }
    }
    Comparator<Content> by = Comparator.comparing(c -> String.valueOf(
        column.equals(COLUMN_DESCRIPTION) ? c.getDescription() : column.equals(COLUMN_CREATOR) ? c.getCreator() : c.getName()),
        String.CASE_INSENSITIVE_ORDER);
    found.sort(ascending ? by : by.reversed());
    return ResultPage.of(found, startIndex, batchSize, new Content[0]);
  }
}
