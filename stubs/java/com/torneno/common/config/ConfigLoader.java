// Stand-in for the platform: the start-up of the config objects named in context-param "configObjects".
package com.torneno.common.config;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** Makes each listed config object once; a WebConfigObject's attributes go into application scope. */
public class ConfigLoader implements ServletContextListener {
  public void contextInitialized(ServletContextEvent event) {
    ServletContext context = event.getServletContext();
    String names = context.getInitParameter("configObjects");
    if (names == null) return;
    for (String name : names.split(",")) {
      if (name.trim().isEmpty()) continue;
      Object object;
      try {
        object = ConfigObjectRepository.getConfigObject(Class.forName(name.trim()));
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("No configuration class " + name.trim(), e);
      }
      if (object instanceof WebConfigObject) {
        for (Map.Entry<String, Object> a : ((WebConfigObject) object).getAttributes().entrySet()) {
          context.setAttribute(a.getKey(), a.getValue());
        }
      }
    }
  }

  public void contextDestroyed(ServletContextEvent event) {
  }
}
