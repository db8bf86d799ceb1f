// Stand-in for the platform: the browse component's form (the node being browsed).
package com.torneno.asi.components.browse;

import org.apache.struts.action.ActionForm;

public class BrowseForm extends ActionForm {
  private String rootNodeId;

  public String getRootNodeId() { return rootNodeId; }

  public void setRootNodeId(String rootNodeId) { this.rootNodeId = rootNodeId; }
}
