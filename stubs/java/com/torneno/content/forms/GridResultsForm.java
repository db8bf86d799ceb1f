// Stand-in for the platform: the form a content grid gets.
package com.torneno.content.forms;

import org.apache.struts.action.ActionForm;

/** Its parameter is the id whose contents the grid lists: a Long, or its String form after setParam(String). */
public class GridResultsForm extends ActionForm {
  private Object param;

  public Object getParam() {
    return param;
  }

  public void setParam(Long param) {
    this.param = param;
  }

  public void setParam(String param) {
    this.param = param;
  }
}
