// Stand-in for the platform: localizes the system names of report files and folders.
package com.torneno.process.analytics2;

import com.torneno.common.SystemMessageResolver;

import java.util.Locale;

public class ArfFileFolderLocalizer {
  private final SystemMessageResolver resolver = new SystemMessageResolver();

  public ArfFileFolderLocalizer(Locale locale) {
    resolver.setLocale(locale);
  }

  /** A system name ("##!key") becomes its text in the locale; any other name comes back as it is. */
  public String localizeIfNecessary(String name) {
    return resolver.localizeIfNecessary(name);
  }
}
