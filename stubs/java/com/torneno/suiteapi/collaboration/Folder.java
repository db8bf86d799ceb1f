// Stand-in for the platform: a collaboration folder (a view of a knowledge folder; the id is its content id).
package com.torneno.suiteapi.collaboration;

public class Folder {
    public static final Integer SORT_BY_ID = 0;
    public static final Integer SORT_BY_NAME = 1;

    private Long id, forum, parentFolderId, knowledgeCenterId;
    private String name, creator, knowledgeCenterName;
    private boolean searchable, inheritSecurityFromParent, changesRequireApproval;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getForum() { return forum; }
    public void setForum(Long forum) { this.forum = forum; }
    /** Null for a root folder of a knowledge center. */
    public Long getParentFolderId() { return parentFolderId; }
    public void setParentFolderId(Long id) { this.parentFolderId = id; }
    public Long getKnowledgeCenterId() { return knowledgeCenterId; }
    public void setKnowledgeCenterId(Long id) { this.knowledgeCenterId = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public String getKnowledgeCenterName() { return knowledgeCenterName; }
    public void setKnowledgeCenterName(String n) { this.knowledgeCenterName = n; }
    public boolean isSearchable() { return searchable; }
    public void setSearchable(boolean b) { this.searchable = b; }
    public boolean isInheritSecurityFromParent() { return inheritSecurityFromParent; }
    public void setInheritSecurityFromParent(boolean b) { this.inheritSecurityFromParent = b; }
    public boolean isChangesRequireApproval() { return changesRequireApproval; }
    public void setChangesRequireApproval(boolean b) { this.changesRequireApproval = b; }
}
