// Stand-in for the platform: grid data searching the content below the form's id (grid parameter "query").
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

public class SearchData extends AbstractContentsData {
  public ResultPage getPage(ServiceContext sc, ActionForm form, ColumnSortAttribute sort, boolean ascending,
      int startIndex, int batchSize) throws WebComponentException {
    return getPage(sc, form, sort, ascending, startIndex, batchSize, "search");
  }
}
