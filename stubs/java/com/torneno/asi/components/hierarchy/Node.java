// Stand-in for the platform: one node of a navigation tree.
package com.torneno.asi.components.hierarchy;

import com.torneno.asi.components.hierarchy.beans.CollabHome;
import com.torneno.asi.components.hierarchy.beans.PersonalCollab;
import com.torneno.asi.components.hierarchy.beans.PublicCommunities;
import com.torneno.suiteapi.content.Content;

public class Node {
  private final String id;
  private final String name;
  private final Object object;
  private boolean hasChildren;

  public Node(CollabHome b) { this(b.getId(), b.getName(), b, true); }

  public Node(PersonalCollab b) { this(b.getId(), b.getName(), b, true); }

  public Node(PublicCommunities b) { this(b.getId(), b.getName(), b, true); }

  public Node(Content c) { this(c, false); }

  public Node(Content c, boolean hasChildren) { this(String.valueOf(c.getId()), c.getName(), c, hasChildren); }

  private Node(String id, String name, Object object, boolean hasChildren) {
    this.id = id;
    this.name = name;
    this.object = object;
    this.hasChildren = hasChildren;
  }

  public String getId() { return id; }

  public String getName() { return name; }

  /** The bean or content the node stands for. */
  public Object getObject() { return object; }

  public boolean getHasChildren() { return hasChildren; }

  public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }
}
