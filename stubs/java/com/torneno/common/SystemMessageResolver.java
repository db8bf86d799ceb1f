// Stand-in for the platform: turns a system name stored as "##!<key>" into its text in the user's locale.
package com.torneno.common;

import com.torneno.util.BundleUtils;

import java.util.Locale;
import java.util.MissingResourceException;

import org.apache.commons.beanutils.PropertyUtils;

public class SystemMessageResolver {
  private static final String PREFIX = "##!";
  private Locale locale = Locale.getDefault();

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /** Plain names come back unchanged; "##!key" gives the key's text from this class's text bundle, or the key. */
  public String localizeIfNecessary(String name) {
    if (name == null || !name.startsWith(PREFIX)) return name;
    String key = name.substring(PREFIX.length());
    try {
      return BundleUtils.getText(SystemMessageResolver.class, locale, key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /** Localizes the named String property of each bean in place. */
  public void localizeBeanArrayProperty(Object[] beans, String property) throws Exception {
    for (Object bean : beans) {
      PropertyUtils.setProperty(bean, property, localizeIfNecessary((String) PropertyUtils.getProperty(bean, property)));
    }
  }
}
