// Stand-in for the platform: makes each configuration object once (and calls finish()), then hands it out.
package com.torneno.common.config;

import java.util.HashMap;
import java.util.Map;

public final class ConfigObjectRepository {
  private static final Map<Class, ConfigObject> OBJECTS = new HashMap<Class, ConfigObject>();

  private ConfigObjectRepository() {
  }

  public static synchronized Object getConfigObject(Class type) {
    ConfigObject object = OBJECTS.get(type);
    if (object == null) {
      try {
        object = (ConfigObject) type.getDeclaredConstructor().newInstance();
        object.finish();
      } catch (Exception e) {
        throw new IllegalStateException("Cannot make configuration " + type.getName(), e);
      }
      OBJECTS.put(type, object);
    }
    return object;
  }
}
