// Stand-in for the platform: who calls a service, and in which locale.
package com.torneno.services;

import java.io.Serializable;
import java.util.Locale;

public class ServiceContext implements Serializable {
  private final Identity identity;
  private final Locale locale;

  public ServiceContext(String username, Locale locale) {
    identity = new Identity(username);
    this.locale = locale == null ? Locale.getDefault() : locale;
  }

  public Identity getIdentity() { return identity; }
  public Locale getLocale() { return locale; }
}
