// Stand-in for the platform: the search form of the folder and document pickers.
package com.torneno.ac.forms;

import org.apache.struts.action.ActionForm;

public class CollabSearchForm extends ActionForm {
  private String query;

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }
}
