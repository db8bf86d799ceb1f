// Stand-in for the platform: the suite's configuration (the server's locale).
package com.torneno.suite;

import java.util.Locale;

public class SuiteConfiguration {
  private final Locale bootstrapLocale = Locale.getDefault();

  public Locale getBootstrapLocale() {
    return bootstrapLocale;
  }
}
