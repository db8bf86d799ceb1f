// Stand-in for the platform: a configuration object whose attributes ConfigLoader puts in application scope.
package com.torneno.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class WebConfigObject extends ConfigObject {
  private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

  protected void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }
}
