// Stand-in for the platform: the form that carries a grid's parameter (a folder, KC or document id).
package com.torneno.ac.asi;

import org.apache.struts.action.ActionForm;

public class GridResultsForm extends ActionForm {
  private Object param;

  public Object getParam() {
    return param;
  }

  public void setParam(Object param) {
    this.param = param;
  }
}
