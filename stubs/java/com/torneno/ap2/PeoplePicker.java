// Stand-in for the platform: the people picker's choice of users and groups.
package com.torneno.ap2;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** Posted as "<property>" (usernames) and "<property>Groups" (group ids), each comma-separated or repeated. */
public class PeoplePicker {
  private final String[] users;
  private final Long[] groups;

  public PeoplePicker(HttpServletRequest request, String property) {
    users = values(request, property).toArray(new String[0]);
    List<Long> ids = new ArrayList<Long>();
    for (String id : values(request, property + "Groups")) ids.add(Long.valueOf(id));
    groups = ids.toArray(new Long[0]);
  }

  public String[] getUsers() {
    return users;
  }

  public Long[] getGroups() {
    return groups;
  }

  private static List<String> values(HttpServletRequest request, String name) {
    List<String> values = new ArrayList<String>();
    String[] params = request.getParameterValues(name);
    if (params == null) return values;
    for (String param : params) {
      for (String value : param.split(",")) {
        if (!value.trim().isEmpty()) values.add(value.trim());
      }
    }
    return values;
  }
}
