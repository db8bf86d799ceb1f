// Stand-in for the platform: one instance of each configuration class (made with its no-argument constructor).
package com.torneno.suite.cfg;

import java.util.HashMap;
import java.util.Map;

public final class ConfigurationFactory {
  private static final Map<Class, Object> CONFIGURATIONS = new HashMap<Class, Object>();

  private ConfigurationFactory() {
  }

  public static synchronized Object getConfiguration(Class type) {
    Object configuration = CONFIGURATIONS.get(type);
    if (configuration == null) {
      try {
        configuration = type.getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        throw new IllegalStateException("Cannot make configuration " + type.getName(), e);
      }
      CONFIGURATIONS.put(type, configuration);
    }
    return configuration;
  }
}
