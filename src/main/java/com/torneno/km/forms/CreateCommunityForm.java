/*
 * Holds the fields a community create, view or update form carries: the community's id, its
 * parent's id and name, its own name and description, and whether the viewer may edit. Each getter
 * returns its field and each setter stores its argument with no checks or conversion.
 */
package com.torneno.km.forms;

/**
 * Form for creating a community and for viewing and updating a community's properties.
 */
public class CreateCommunityForm
    extends GenericForm
{
    /**
     * Boxed ids can hold null, which tells an unset id apart from zero.
     */
    private Long _communityId;
    private Long _parentCommunityId;
    private String _parentCommunityName;
    private String _name;
    private String _description;
    /**
     * Primitive, so it reads false until setCanEdit is called.
     */
    private boolean _canEdit;

    public Long getCommunityId()
    {
        return _communityId;
    }
    public void setCommunityId(Long communityId_)
    {
        this._communityId = communityId_;
    }
    public Long getParentCommunityId()
    {
        return _parentCommunityId;
    }
    public void setParentCommunityId(Long parentCommunityId_)
    {
        this._parentCommunityId = parentCommunityId_;
    }
    public String getParentCommunityName()
    {
        return _parentCommunityName;
    }
    public void setParentCommunityName(String parentCommunityName_)
    {
        this._parentCommunityName = parentCommunityName_;
    }
    public String getName()
    {
        return _name;
    }
    public void setName(String name_)
    {
        this._name = name_;
    }
    public String getDescription()
    {
        return _description;
    }
    public void setDescription(String description_)
    {
        this._description = description_;
    }
    public boolean isCanEdit()
    {
        return _canEdit;
    }
    public void setCanEdit(boolean canEdit_)
    {
        this._canEdit = canEdit_;
    }
}
