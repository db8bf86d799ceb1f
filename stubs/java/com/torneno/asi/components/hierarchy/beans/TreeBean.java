// Stand-in for the platform: what the tree node beans share, an id and a name.
package com.torneno.asi.components.hierarchy.beans;

abstract class TreeBean {
  private String id;
  private String name;

  public String getId() { return id; }

  public void setId(String id) { this.id = id; }

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }
}
