// Stand-in for the platform: the statistics grid of a knowledge center (the form's param), its files by their recorded downloads.
package com.torneno.content.dataclasses;

import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.DocumentStatistics;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.content.Content;

import java.util.*;

import org.apache.struts.action.ActionForm;

/** Active documents below the knowledge center, most downloaded first; for its administrators. */
public class KnowledgeCenterStatisticsData extends GridPageData {
  public ResultPage getPage(ServiceContext sc, ActionForm form, ColumnSortAttribute sort, boolean ascending,
      int startIndex, int batchSize) {
    Long kcId = Long.valueOf(String.valueOf(((GridResultsForm) form).getParam()));
    Engine.find(sc.getIdentity().getIdentity(), kcId, 12, 3);
    Map<Long, Integer> downloads = new HashMap<Long, Integer>();
    for (Engine.Event e : Engine.events()) if (e.kind.equals("download")) downloads.merge(e.contentId, 1, Integer::sum);
    List<DocumentStatistics> l = new ArrayList<DocumentStatistics>();
    for (Content c : Engine.descendants(kcId)) {
      if (c.isActive() && c.getType() == 1) l.add(new DocumentStatistics(c.getId(), c.getName(), downloads.getOrDefault(c.getId(), 0)));
    }
    l.sort(Comparator.comparingInt(DocumentStatistics::getCount).reversed().thenComparing(DocumentStatistics::getLabel));
    return ResultPage.of(l, startIndex, batchSize, new DocumentStatistics[0]);
  }
}
