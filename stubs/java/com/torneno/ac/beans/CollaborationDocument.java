// Stand-in for the platform: a document (or document version) row of the collaboration grids.
package com.torneno.ac.beans;

import com.torneno.suiteapi.collaboration.Document;

public class CollaborationDocument {
  private final Long id, folderId;
  private final String name, extension, icon, folderName, lastUserToModify, lockedByUsername;
  private final int size;
  private final Integer versionId;

  /** The row of d, shown under the given (possibly localized) name. */
  public CollaborationDocument(Document d, String name, String folderName, String icon) {
    id = d.getId();
    this.name = name;
    extension = d.getExtension();
    size = d.getSize();
    versionId = d.getVersionId();
    folderId = d.getFolderId();
    lastUserToModify = d.getLastUserToModify();
    lockedByUsername = d.getLockedByUsername();
    this.folderName = folderName;
    this.icon = icon;
  }

  public Long getId() { return id; }
  public String getName() { return name; }
  public String getExtension() { return extension; }
  public String getIcon() { return icon; }
  public int getSize() { return size; }
  public Integer getVersionId() { return versionId; }
  public Long getFolderId() { return folderId; }
  public String getFolderName() { return folderName; }
  public String getLastUserToModify() { return lastUserToModify; }
  public String getLockedByUsername() { return lockedByUsername; }
}
