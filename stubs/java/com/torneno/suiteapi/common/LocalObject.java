// Stand-in for the platform: a typed reference to an object (document, folder, user).
package com.torneno.suiteapi.common;

import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.Folder;
import java.io.Serializable;

public class LocalObject implements Serializable {
  private final Integer type;
  private final Object id;

  public LocalObject(Integer type, Object id) {
    this.type = type;
    this.id = id;
  }

  public LocalObject(Document d) { this(ObjectTypeMapping.TYPE_DOCUMENT, d.getId()); }

  public LocalObject(Folder f) { this(ObjectTypeMapping.TYPE_FOLDER, f.getId()); }

  public Integer getType() { return type; }
  /** A content id (Long) for documents and folders, a username for users. */
  public Object getId() { return id; }
}
