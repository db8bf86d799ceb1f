/*
 * Holds input and context for creating a folder: the new name, the searchable and inherit-security
 * choices, the parent folder as both object and id, a list of parent folders, and the knowledge
 * center as both object and id. Objects and ids are stored independently, so keeping each pair
 * consistent is up to the code that sets them.
 */
package com.torneno.km.forms;

import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;

public class NewFolderForm
    extends GenericForm
{
    private KnowledgeCenter _knowledgeCenter;
    private Long _knowledgeCenterId;
    private Folder _folder;
    private Folder _parentFolder;
    private Long _parentFolderId;
    private Folder[] _parentFolders;
    private String _folderName;
    /**
     * All three flags are primitives and start false, so an unset choice reads as not searchable
     * and not inheriting security.
     */
    private boolean _searchable;
    private boolean _inheritSecurity;
    /**
     * Held separately from _searchable; nothing here makes the new folder's setting follow the
     * parent's.
     */
    private boolean _parentSearchable;

    public boolean isParentSearchable()
    {
        return _parentSearchable;
    }
    public void setParentSearchable(boolean parentSearchable_)
    {
        this._parentSearchable = parentSearchable_;
    }
    public String getFolderName()
    {
        return _folderName;
    }

    public void setFolderName(String folderName_)
    {
        this._folderName = folderName_;
    }

    public Folder getFolder()
    {
        return _folder;
    }

    public void setFolder(Folder folder_)
    {
        this._folder = folder_;
    }

    public boolean isSearchable()
    {
        return _searchable;
    }

    /**
     * The parameter name differs from the property; binding follows the method name, so the
     * property is searchable.
     */
    public void setSearchable(boolean isSearchable_)
    {
        this._searchable = isSearchable_;
    }

    public KnowledgeCenter getKnowledgeCenter()
    {
        return _knowledgeCenter;
    }

    public void setKnowledgeCenter(KnowledgeCenter knowledgeCenter_)
    {
        this._knowledgeCenter = knowledgeCenter_;
    }

    public boolean isInheritSecurity()
    {
        return _inheritSecurity;
    }

    public void setInheritSecurity(boolean inheritSecurity_)
    {
        this._inheritSecurity = inheritSecurity_;
    }

    public Long getParentFolderId()
    {
        return _parentFolderId;
    }

    public void setParentFolderId(Long parentFolderId_)
    {
        this._parentFolderId = parentFolderId_;
    }

    public Folder getParentFolder()
    {
        return _parentFolder;
    }

    public void setParentFolder(Folder folder_)
    {
        _parentFolder = folder_;
    }

    public Folder[] getParentFolders()
    {
        return _parentFolders;
    }

    public void setParentFolders(Folder[] folders_)
    {
        _parentFolders = folders_;
    }

    public Long getKnowledgeCenterId()
    {
        return _knowledgeCenterId;
    }

    public void setKnowledgeCenterId(Long id_)
    {
        this._knowledgeCenterId = id_;
    }
}
