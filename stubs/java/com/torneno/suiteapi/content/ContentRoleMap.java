// Stand-in for the platform: role map of a content item (role -> actor type -> names).
package com.torneno.suiteapi.content;

import java.io.Serializable;
import java.util.*;

public class ContentRoleMap implements Serializable {
  /** Roles in falling rank; actor types are "users" and "groups". */
  public static final String[] ROLES = {"administrators", "authors", "readers", "denyAdministrators"};
  private final Map<String, Map<String, Set<String>>> roles = new TreeMap<String, Map<String, Set<String>>>();
  private int security;
  private boolean inherit;

  public Object[] getActorsInRole(String role, String actorType) {
    Map<String, Set<String>> m = roles.get(role);
    Set<String> s = m == null ? null : m.get(actorType);
    return s == null ? new String[0] : s.toArray(new String[0]);
  }

  public void addActor(String role, String actorType, String name) {
    if (name == null) return;
    roles.computeIfAbsent(role, r -> new TreeMap<String, Set<String>>())
        .computeIfAbsent(actorType, t -> new TreeSet<String>()).add(name);
  }

  public void removeActor(String role, String actorType, String name) {
    Map<String, Set<String>> m = roles.get(role);
    if (m != null && m.get(actorType) != null) m.get(actorType).remove(name);
  }

  public void clear() { roles.clear(); }

  public void addAdministrators(String[] users) { addUsers("administrators", users); }
  public void addAuthors(String[] users) { addUsers("authors", users); }
  public void addReaders(String[] users) { addUsers("readers", users); }

  private void addUsers(String role, String[] users) {
    if (users != null) for (String u : users) addActor(role, "users", u);
  }

  public int getSecurity() { return security; }
  public void setSecurity(int security) { this.security = security; }
  public boolean isInherit() { return inherit; }
  public void setInherit(boolean inherit) { this.inherit = inherit; }

  /** A new set of the users named in the granting roles (administrators, authors, readers). */
  public Set<String> getAllUsernames() {
    Set<String> all = new TreeSet<String>();
    for (int i = 0; i < 3; i++) all.addAll(Arrays.asList((String[]) getActorsInRole(ROLES[i], "users")));
    return all;
  }

  /** 3 administrator, 2 author, 1 reader, 0 none or denied, for a user and the groups he is in. */
  public int levelFor(String user, Collection<String> groups) {
    if (holds(3, user, groups)) return 0;
    for (int i = 0; i < 3; i++) if (holds(i, user, groups)) return 3 - i;
    return 0;
  }

  private boolean holds(int role, String user, Collection<String> groups) {
    if (Arrays.asList((String[]) getActorsInRole(ROLES[role], "users")).contains(user)) return true;
    for (Object g : getActorsInRole(ROLES[role], "groups")) if (groups.contains(g)) return true;
    return false;
  }

  /** Adds every actor of the other map to this one. */
  public void addAll(ContentRoleMap other) {
    other.roles.forEach((r, m) -> m.forEach((t, names) -> names.forEach(n -> addActor(r, t, n))));
  }

  public ContentRoleMap copy() {
    ContentRoleMap c = new ContentRoleMap();
    c.addAll(this);
    c.security = security;
    c.inherit = inherit;
    return c;
  }
}
