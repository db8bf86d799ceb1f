// Stand-in for the platform: a grid's data source, paged by the host grid page.
package com.torneno.asi.components.grid;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;

public abstract class GridPageData {
  private Map<String, String> configParams = new HashMap<String, String>();

  public abstract ResultPage getPage(ServiceContext sc, ActionForm form, ColumnSortAttribute sort,
      boolean ascending, int startIndex, int batchSize) throws WebComponentException;

  /** The grid's configuration parameters (name to value). */
  public Map<String, String> getConfigParams() { return configParams; }

  public void setConfigParams(Map<String, String> configParams) { this.configParams = configParams; }
}
