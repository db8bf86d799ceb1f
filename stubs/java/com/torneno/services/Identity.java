// Stand-in for the platform: the identity of a service context (the username).
package com.torneno.services;

import java.io.Serializable;

public class Identity implements Serializable {
  private final String username;

  public Identity(String username) { this.username = username; }

  public String getIdentity() { return username; }
}
