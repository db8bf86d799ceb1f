// Stand-in for the platform: a content item of the engine (document, folder, knowledge center, community).
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.Engine;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.*;

public class Content implements ContentConstants, Serializable, Cloneable {
  private Long id;
  private Integer type;
  private String name;
  private String description;
  private Long parent;
  private String parentName;
  private String creator;
  private Timestamp createdTimestamp;
  private Timestamp updatedTimestamp;
  private Timestamp expirationTimestamp;
  /** Bits: 1 visible, 2 searchable, 4 system (properties not editable). */
  private int visibility = 3;
  /** Bits; bit 1 set = changes need no approval. */
  private int security;
  private Integer state = 255;
  private boolean active = true;
  private Long forum;
  private String lockedBy;
  private String uuid;
  private Map<String, Object> attributes = new HashMap<String, Object>();
  /** Own role map; its inherit flag says whether the parent's map also applies. */
  private ContentRoleMap roleMap = new ContentRoleMap();
  private Set<String> pendingUsers = new TreeSet<String>();

  public Content() { roleMap.setInherit(true); }

  public Long getId() { return id; }
  /** The id: an action may hand content on where the next one reads an id from its string form. */
  public String toString() { return String.valueOf(id); }
  public void setId(Long id) { this.id = id; }
  public Integer getType() { return type; }
  public void setType(int type) { this.type = type; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public Long getParent() { return parent; }
  public void setParent(Long parent) { this.parent = parent; }
  public String getCreator() { return creator; }
  public void setCreator(String creator) { this.creator = creator; }
  public Timestamp getCreatedTimestamp() { return createdTimestamp; }
  public void setCreatedTimestamp(Timestamp t) { createdTimestamp = t; }
  public Timestamp getUpdatedTimestamp() { return updatedTimestamp; }
  public void setUpdatedTimestamp(Timestamp t) { updatedTimestamp = t; }
  public Timestamp getExpirationTimestamp() { return expirationTimestamp; }
  public void setExpirationTimestamp(Timestamp t) { expirationTimestamp = t; }
  public int getVisibility() { return visibility; }
  public void setVisibility(int visibility) { this.visibility = visibility; }
  public boolean visibilityContains(int bits) { return (visibility & bits) == bits; }
  public int getSecurity() { return security; }
  public void setSecurity(int security) { this.security = security; }
  public void addSecurity(int bits) { security |= bits; }
  public void removeSecurity(int bits) { security &= ~bits; }
  public Integer getState() { return state; }
  public void setState(Integer state) { this.state = state; }
  public boolean isActive() { return active; }
  public void setActive(boolean active) { this.active = active; }
  public Long getForum() { return forum; }
  public void setForum(Long forum) { this.forum = forum; }
  public String getLockedBy() { return lockedBy; }
  public String getLockedByUsername() { return lockedBy; }
  public void setLockedBy(String username) { lockedBy = username; }
  public String getUuid() { return uuid; }
  public void setUuid(String uuid) { this.uuid = uuid; }
  public Map getAttributes() { return attributes; }
  public ContentRoleMap getRoleMap() { return roleMap; }
  public void setRoleMap(ContentRoleMap roleMap) { this.roleMap = roleMap; }
  public boolean isInheritSecurity() { return roleMap.isInherit(); }
  public Set<String> getPendingUsers() { return pendingUsers; }

  /** Bytes: a document's own size; for a container the sum of the active documents below it. */
  public Integer getSize() {
    int sum = 0;
    for (Content c : Engine.descendants(id)) if (c.isActive() && c.getType() == 1) sum += c.getSize();
    return sum;
  }

  public String getParentName() {
    if (parentName != null) return parentName;
    Content p = Engine.get(parent);
    return p == null ? null : p.getName();
  }
  public void setParentName(String parentName) { this.parentName = parentName; }

  public Integer getParentType() {
    Content p = Engine.get(parent);
    return p == null ? null : p.getType();
  }

  public boolean hasChildrenOfType(int typeMask) {
    for (Content c : Engine.children(id)) if ((c.getType() & typeMask) != 0) return true;
    return false;
  }

  /** A copy detached from the store (collections copied too). */
  public Content copy() {
    try {
      Content c = (Content) clone();
      c.attributes = new HashMap<String, Object>(attributes);
      c.roleMap = roleMap.copy();
      c.pendingUsers = new TreeSet<String>(pendingUsers);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
