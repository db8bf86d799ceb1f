// Stand-in for the platform: a form carrying one content id (property "id").
package com.torneno.content.forms;

import org.apache.struts.action.ActionForm;

public class GenericContentForm extends ActionForm {
  private Long id;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }
}
