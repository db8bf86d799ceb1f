// Stand-in for the platform: the security manager's configuration, one per security type.
package com.torneno.asi.components.securityManager.config;

import com.torneno.common.config.ConfigObject;
import com.torneno.suiteapi.content.ContentRoleMap;

public class SecurityManagerConfig extends ConfigObject {
  /** Access requests: the first role marks a pending user; the others approve, the last rejects. */
  private static final String[] ACCESS_ROLES = {"pending", "readers", "authors", "administrators", "denyAdministrators"};

  /** "knowledgeCenterAccessSecurity" has ACCESS_ROLES; the content types' own security has the role map's roles. */
  public SecurityManagerConfiguration getSecurityConfiguration(String securityType) {
    return new SecurityManagerConfiguration(
        "knowledgeCenterAccessSecurity".equals(securityType) ? ACCESS_ROLES : ContentRoleMap.ROLES);
  }
}
