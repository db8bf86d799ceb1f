/*
 * Holds input for adding up to MAX_FILES documents to a folder: a name, a description and an
 * uploaded file per slot, plus the target folder, its parent folders and an array of documents. It
 * redeclares folderId and documentId with its own fields, so those accessors override
 * GenericForm's and do not share its values.
 */
package com.torneno.km.forms;

import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.Folder;

import org.apache.struts.upload.FormFile;

public class NewFileForm
    extends GenericForm
{
    /**
     * Sets the length of the names, descriptions and files arrays to 10; more slots exist only if
     * a setter supplies a longer array.
     */
    public static final int MAX_FILES = 10;
    private Folder _folder;
    private String _pickerDisplayName_folderId;
    /**
     * Kept apart from the _folder object; setting one does not update the other.
     */
    private Long _folderId;
    private Long _documentId;
    // document names
    private String[] _names = new String[MAX_FILES];
    // document descriptions
    private String[] _descriptions = new String[MAX_FILES];
    // files to load
    private FormFile[] _files = new FormFile[MAX_FILES];
    /**
     * Unlike the upload arrays, _documents and _parentFolders start null until a setter supplies
     * them.
     */
    private Document[] _documents;
    private Folder[] _parentFolders;
    private String _fileIcon;
    private String _$e;
    private String _pickerId;

    public String get$e()
    {
        return this._$e;
    }

    public String getPickerId()
    {
        return this._pickerId;
    }

    public void setPickerId(String pickerId_)
    {
        this._pickerId = pickerId_;
    }

    public void set$e(String $e_)
    {
        this._$e = $e_;
    }

    public Document[] getDocuments()
    {
        return _documents;
    }
    public void setDocuments(Document[] documents_)
    {
        _documents = documents_;
    }            
    public Long getFolderId()
    {
        return _folderId;
    }
    public void setFolderId(Long folderId_)
    {
        _folderId = folderId_;
    }

    public String[] getDescriptions()
    {
        return _descriptions;
    }

    public void setDescriptions(String[] descriptions_)
    {
        _descriptions = descriptions_;
    }

    public FormFile[] getFiles()
    {
        return _files;
    }

    /**
     * Replaces the whole array, so later indexed calls work against the new array's length.
     */
    public void setFiles(FormFile[] files_)
    {
        _files = files_;
    }
    
    /**
     * Indexed read and write of one slot, so the index must lie between 0 and the array's length
     * minus 1, which is 0 to 9 for the default arrays; any index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormFile getFile(int index_)
    {
        return _files[index_];
    }

    public void setFile(int index_, FormFile file_)
    {
        this._files[index_] = file_;
    }
    
    public String[] getNames()
    {
        return _names;
    }

    public void setNames(String[] names_)
    {
        _names = names_;
    }

    public Folder getFolder()
    {
        return _folder;
    }

    public void setFolder(Folder folder_)
    {
        _folder = folder_;
    }

    public Folder[] getParentFolders()
    {
        return _parentFolders;
    }

    public void setParentFolders(Folder[] parentFolders_)
    {
        _parentFolders = parentFolders_;
    }

    public Long getDocumentId()
    {
        return _documentId;
    }

    public void setDocumentId(Long id_)
    {
        _documentId = id_;
    }

    public String getFileIcon()
    {
        return this._fileIcon;
    }

    public void setFileIcon(String icon_)
    {
        this._fileIcon = icon_;
    }

    public String getPickerDisplayName_folderId()
    {
        return this._pickerDisplayName_folderId;
    }

    public void setPickerDisplayName_folderId(String pickerDisplayName_folderId_)
    {
        this._pickerDisplayName_folderId = pickerDisplayName_folderId_;
    }
}
