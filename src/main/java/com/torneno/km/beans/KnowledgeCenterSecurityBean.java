/*
 * Extends the shared security entry with three independent role flags (admin, author, read-only).
 * It also exposes the key and display name it inherits; nothing stops more than one flag being set
 * at once.
 */
package com.torneno.km.beans;

import com.torneno.suiteapi.common.SecurityEntry;

import java.io.Serializable;

public class KnowledgeCenterSecurityBean extends SecurityEntry implements Serializable {
  private boolean _admin;
  private boolean _author;
  private boolean _readonly;

  public boolean is_admin() {
    return _admin;
  }

  public void set_admin(boolean admin) {
    _admin = admin;
  }

  public boolean is_author() {
    return _author;
  }

  public void set_author(boolean author) {
    _author = author;
  }

  public boolean is_readonly() {
    return _readonly;
  }

  public void set_readonly(boolean readonly) {
    _readonly = readonly;
  }

  /**
   * The key and display name fields are declared in SecurityEntry; this class only adds accessors
   * for them.
   */
  public Object getKey() {
    return _key;
  }

  public void setKey(Object key) {
    _key = key;
  }

  public String getDisplayName() {
    return _displayName;
  }

  public void setDisplayName(String displayName) {
    _displayName = displayName;
  }
}
