// Stand-in for the platform: a folder row of the collaboration grids.
package com.torneno.ac.beans;

import com.torneno.suiteapi.collaboration.Folder;

public class CollaborationFolder {
  private final Long id, parentFolderId, knowledgeCenterId;
  private final String name, creator, knowledgeCenterName;
  private final boolean searchable;

  /** The row of f, shown under the given (possibly localized) name. */
  public CollaborationFolder(Folder f, String name) {
    id = f.getId();
    this.name = name;
    creator = f.getCreator();
    parentFolderId = f.getParentFolderId();
    knowledgeCenterId = f.getKnowledgeCenterId();
    knowledgeCenterName = f.getKnowledgeCenterName();
    searchable = f.isSearchable();
  }

  public Long getId() { return id; }
  public String getName() { return name; }
  public String getCreator() { return creator; }
  public Long getParentFolderId() { return parentFolderId; }
  public Long getKnowledgeCenterId() { return knowledgeCenterId; }
  public String getKnowledgeCenterName() { return knowledgeCenterName; }
  public boolean isSearchable() { return searchable; }
}
