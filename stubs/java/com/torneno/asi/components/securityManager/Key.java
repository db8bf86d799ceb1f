// Stand-in for the platform: identifies a security-grid row (actor type and actor id).
package com.torneno.asi.components.securityManager;

import java.util.Objects;

public class Key {
  private final String type;
  private final String id;

  /** type "4" for a user, "5" for a group. */
  public Key(String type, String id) {
    this.type = type;
    this.id = id;
  }

  public String getType() { return type; }

  public String getId() { return id; }

  public boolean equals(Object o) {
    return o instanceof Key && Objects.equals(type, ((Key) o).type) && Objects.equals(id, ((Key) o).id);
  }

  public int hashCode() { return Objects.hash(type, id); }

  public String toString() { return type + ":" + id; }
}
