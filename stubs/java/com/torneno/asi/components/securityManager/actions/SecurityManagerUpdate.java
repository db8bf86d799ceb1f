// Stand-in for the platform: applies the security grid's JSON updates to a role map.
package com.torneno.asi.components.securityManager.actions;

import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.content.ContentRoleMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SecurityManagerUpdate {
  private static final Pattern OBJECT = Pattern.compile("\\{([^}]*)\\}");
  private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

  private SecurityManagerUpdate() {}

  /**
   * updates: a JSON array of {"type": "users"|"groups", "id": name, "role": role}; each actor is
   * taken out of the configuration's roles and put in the given one (none when empty or not one of
   * them). wasCleared empties the map first; doesInherit becomes its inheritance flag. Returns the map.
   */
  public static Object updateRoleMap(ContentRoleMap map, String updates, boolean doesInherit, boolean wasCleared,
      SecurityManagerConfiguration smc, ServiceContext sc) {
    List<String> roles = Arrays.asList(smc.getRoleNames());
    if (wasCleared) map.clear();
    Matcher object = OBJECT.matcher(updates == null ? "" : updates);
    while (object.find()) {
      Map<String, String> f = new HashMap<String, String>();
      for (Matcher m = FIELD.matcher(object.group(1)); m.find();) f.put(m.group(1), m.group(2));
      if (f.get("id") == null) continue;
      String type = "groups".equals(f.get("type")) ? "groups" : "users";
      for (String role : roles) map.removeActor(role, type, f.get("id"));
      if (roles.contains(f.get("role"))) map.addActor(f.get("role"), type, f.get("id"));
    }
    map.setInherit(doesInherit);
    return map;
  }
}
