// Stand-in for the platform: a discussion forum's metadata.
package com.torneno.suiteapi.forums;

import com.torneno.suiteapi.common.LocalObject;
import java.sql.Timestamp;

public class Forum {
    private Long id;
    private String name, creator;
    private boolean publicForum, allowAnonymousPosting;
    private Timestamp dateCreated;
    private LocalObject[] relateds;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public boolean isPublicForum() { return publicForum; }
    public void setPublicForum(boolean b) { this.publicForum = b; }
    public boolean isAllowAnonymousPosting() { return allowAnonymousPosting; }
    public void setAllowAnonymousPosting(boolean b) { this.allowAnonymousPosting = b; }
    public Timestamp getDateCreated() { return dateCreated; }
    public void setDateCreated(Timestamp t) { this.dateCreated = t; }
    public LocalObject[] getRelateds() { return relateds; }
    public void setRelateds(LocalObject[] relateds) { this.relateds = relateds; }
}
