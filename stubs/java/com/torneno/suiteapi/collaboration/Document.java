// Stand-in for the platform: a collaboration document (a view of a knowledge.Document; the id is its content id).
package com.torneno.suiteapi.collaboration;

import java.sql.Timestamp;

public class Document {
    public static final Integer CURRENT_VERSION = -1;
    public static final Integer SORT_BY_NAME = 1;

    private Long id, folderId, forum, fileSystemId;
    private String name, description, extension, lastUserToModify, lockedByUsername, internalFilename;
    private int size, status;
    private Integer versionId;
    private boolean approved;
    private Timestamp expirationDate;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getFolderId() { return folderId; }
    public void setFolderId(Long folderId) { this.folderId = folderId; }
    public Long getForum() { return forum; }
    public void setForum(Long forum) { this.forum = forum; }
    /** -1 not readable, -2 revision pending, -3 expired, else the id of the stored file version. */
    public Long getFileSystemId() { return fileSystemId; }
    public void setFileSystemId(Long fileSystemId) { this.fileSystemId = fileSystemId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getLastUserToModify() { return lastUserToModify; }
    public void setLastUserToModify(String u) { this.lastUserToModify = u; }
    public String getLockedByUsername() { return lockedByUsername; }
    public void setLockedByUsername(String u) { this.lockedByUsername = u; }
    public String getInternalFilename() { return internalFilename; }
    public void setInternalFilename(String f) { this.internalFilename = f; }
    public int getSize() { return size; }
    public void setSize(long size) { this.size = (int) size; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Integer getVersionId() { return versionId; }
    public void setVersionId(Integer versionId) { this.versionId = versionId; }
    public boolean isApproved() { return approved; }
    public void setApproved(boolean approved) { this.approved = approved; }
    public Timestamp getExpirationDate() { return expirationDate; }
    public void setExpirationDate(Timestamp t) { this.expirationDate = t; }
}
