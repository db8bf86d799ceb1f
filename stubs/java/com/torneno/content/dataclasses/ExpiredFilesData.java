// Stand-in for the platform: the expired-files grid of a knowledge center (the form's param), oldest expiration first.
package com.torneno.content.dataclasses;

import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.content.Content;

import java.util.Comparator;
import java.util.List;

import org.apache.struts.action.ActionForm;

public class ExpiredFilesData extends GridPageData {
  public ResultPage getPage(ServiceContext sc, ActionForm form, ColumnSortAttribute sort, boolean ascending,
      int startIndex, int batchSize) {
    Long kcId = Long.valueOf(String.valueOf(((GridResultsForm) form).getParam()));
    String user = sc.getIdentity().getIdentity();
    Engine.find(user, kcId, 12, 1);
    List<Content> l = Engine.expired(kcId);
    l.removeIf(c -> Engine.accessLevel(user, c.getId()) < 1);
    l.sort(Comparator.comparing(Content::getExpirationTimestamp));
    l.replaceAll(Content::copy);
    return ResultPage.of(l, startIndex, batchSize, new Content[0]);
  }
}
