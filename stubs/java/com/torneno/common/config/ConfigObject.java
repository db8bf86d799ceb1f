// Stand-in for the platform: a configuration object, made once by ConfigObjectRepository.
package com.torneno.common.config;

public abstract class ConfigObject {
  /** Called once, right after the object is made. */
  public void finish() throws Exception {
  }
}
