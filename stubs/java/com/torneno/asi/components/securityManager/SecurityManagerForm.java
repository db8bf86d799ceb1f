// Stand-in for the platform: the security page's form; updates is the grid's JSON (see SecurityManagerUpdate).
package com.torneno.asi.components.securityManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SecurityManagerForm extends ActionForm {
  private Long objectId;
  private Long parentId;
  private String instanceId;
  private String securityType;
  private String updates;
  private boolean wasCleared;
  private boolean doesInherit;
  private boolean requiresAccessApproval;
  private boolean hideKcFromResults;
  private boolean requiresChangesApproval;

  /** Unchecked boxes are not posted, so the flags start false. */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    wasCleared = doesInherit = requiresAccessApproval = hideKcFromResults = requiresChangesApproval = false;
  }

  public Long getObjectId() { return objectId; }
  public void setObjectId(Long objectId) { this.objectId = objectId; }
  public Long getParentId() { return parentId; }
  public void setParentId(Long parentId) { this.parentId = parentId; }
  public String getInstanceId() { return instanceId; }
  public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
  public String getSecurityType() { return securityType; }
  public void setSecurityType(String securityType) { this.securityType = securityType; }
  public String getUpdates() { return updates; }
  public void setUpdates(String updates) { this.updates = updates; }
  public boolean getWasCleared() { return wasCleared; }
  public void setWasCleared(boolean wasCleared) { this.wasCleared = wasCleared; }
  public boolean getDoesInherit() { return doesInherit; }
  public void setDoesInherit(boolean doesInherit) { this.doesInherit = doesInherit; }
  public boolean isRequiresAccessApproval() { return requiresAccessApproval; }
  public void setRequiresAccessApproval(boolean b) { requiresAccessApproval = b; }
  public boolean isHideKcFromResults() { return hideKcFromResults; }
  public void setHideKcFromResults(boolean b) { hideKcFromResults = b; }
  public boolean isRequiresChangesApproval() { return requiresChangesApproval; }
  public void setRequiresChangesApproval(boolean b) { requiresChangesApproval = b; }
}
