// Stand-in for the platform: reads texts from resource bundles; a class's bundle is "text.java.<class name>".
package com.torneno.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class BundleUtils {
  private BundleUtils() {
  }

  public static ResourceBundle getBundle(String name, Locale locale) {
    return ResourceBundle.getBundle(name, locale);
  }

  public static String getText(ResourceBundle bundle, String key) {
    return bundle.getString(key);
  }

  public static String getText(ResourceBundle bundle, String key, Object[] args) {
    return new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
  }

  public static String getText(Class type, Locale locale, String key) {
    return getText(getBundle("text.java." + type.getName(), locale), key);
  }

  public static String getText(Class type, Locale locale, String key, Object[] args) {
    return getText(getBundle("text.java." + type.getName(), locale), key, args);
  }
}
