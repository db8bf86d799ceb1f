/*
 * Holds the properties of one kc for display and editing: identity, description and contents,
 * owning community, creation and change times, creator, a link, security settings and four access
 * flags. All members are plain accessors with no derived values, so whatever the caller sets is
 * exactly what the page reads back.
 */
package com.torneno.km.forms;

import java.sql.Timestamp;

public class KcPropertiesForm
    extends GenericForm
{
    /**
     * This field hides GenericForm's kcId, and the accessors at the end of the class override the
     * inherited pair, so a kcId set on this form lands here and the inherited field is left
     * untouched.
     */
    private Long kcId;
    private String kcName;
    private String description;
    private String contents;
    private Long communityId;
    private String communityName;
    /**
     * Timestamps are stored as passed; the form does not fill them in itself.
     */
    private Timestamp created;
    private String creator;
    private String creatorDisplayName;
    /**
     * The array is kept by reference as given, with no copy and no check on its entries.
     */
    private String[] securitySettings;
    private Timestamp lastModified;
    private String linkToKc;
    /**
     * The four flags are primitives, so they start as false and are never null.
     */
    private boolean hasAccess;
    private boolean accessRequiresApproval;
    private boolean hideFromSearch;
    private boolean changesRequireApproval;

    public String getCreatorDisplayName() {
        return creatorDisplayName;
    }
    public void setCreatorDisplayName(String creatorDisplayName) {
        this.creatorDisplayName = creatorDisplayName;
    }
    public String[] getSecuritySettings() {
        return securitySettings;
    }
    public void setSecuritySettings(String[] securitySettings) {
        this.securitySettings = securitySettings;
    }
    public Long getCommunityId()
    {
        return communityId;
    }
    public void setCommunityId(Long communityId)
    {
        this.communityId = communityId;
    }
    public String getCommunityName()
    {
        return communityName;
    }
    public void setCommunityName(String communityName)
    {
        this.communityName = communityName;
    }
    public String getKcName()
    {
        return kcName;
    }
    /**
     * Read through get rather than is, which JavaBeans also allows for a boolean, so the property
     * is still named hasAccess.
     */
    public boolean getHasAccess()
    {
        return hasAccess;
    }
    public void setHasAccess(boolean hasAccess)
    {
        this.hasAccess = hasAccess;
    }
    public void setKcName(String kcName)
    {
        this.kcName = kcName;
    }
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public String getContents()
    {
        return contents;
    }
    public void setContents(String contents)
    {
        this.contents = contents;
    }
    public Timestamp getCreated()
    {
        return created;
    }
    public void setCreated(Timestamp created)
    {
        this.created = created;
    }
    public String getCreator()
    {
        return creator;
    }
    public void setCreator(String creator)
    {
        this.creator = creator;
    }
    public Timestamp getLastModified()
    {
        return lastModified;
    }
    public void setLastModified(Timestamp lastModified)
    {
        this.lastModified = lastModified;
    }
    public String getLinkToKc()
    {
        return linkToKc;
    }
    public void setLinkToKc(String linkToKc)
    {
        this.linkToKc = linkToKc;
    }
    public void setAccessRequiresApproval(boolean accessRequiresApproval)
    {
        this.accessRequiresApproval = accessRequiresApproval;
    }
    /**
     * The remaining flags use is-prefixed getters, giving the properties accessRequiresApproval,
     * hideFromSearch and changesRequireApproval.
     */
    public boolean isAccessRequiresApproval()
    {
        return accessRequiresApproval;
    }
    public void setHideFromSearch(boolean hideFromSearch)
    {
        this.hideFromSearch = hideFromSearch;
    }
    public boolean isHideFromSearch()
    {
        return hideFromSearch;
    }
    public void setChangesRequireApproval(boolean changesRequireApproval)
    {
        this.changesRequireApproval = changesRequireApproval;
    }
    public boolean isChangesRequireApproval()
    {
        return changesRequireApproval;
    }
    public void setKcId(Long kcId)
    {
        this.kcId = kcId;
    }
    public Long getKcId()
    {
        return kcId;
    }

}
