// Stand-in for the platform: the roles one security type's grid shows, in column order.
package com.torneno.asi.components.securityManager.config;

public class SecurityManagerConfiguration {
  private final String[] roleNames;

  public SecurityManagerConfiguration(String[] roleNames) { this.roleNames = roleNames; }

  public String[] getRoleNames() { return roleNames; }
}
