/*
 * Shared string keys and constants for request and scope attributes, form names, forward names and
 * forward-type values, used by the actions in this package.
 */
package com.torneno.km;

public interface ServletScopesKeys {
    
    //Used as keys in the scopes
    public static final String KEY_DOCUMENT_ID = "docId";
    /**
     * Each value is the attribute or parameter name, so changing one also changes the name the
     * pages and actions must use.
     */
    public static final String KEY_FILE_SYSTEM_ID = "fileSystemId";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_CATEGORY_LABEL = "categoryLabel";    
    /**
     * BulkUploadAction.prepare reads a request attribute under this key and casts it to Long.
     */
    public static final String KEY_FOLDER_ID = "folderId";
    public static final String KEY_FOLDER_LABEL = "folderLabel";    
    
    public static final String KEY_GRID_RESULTS_FORM = "gridResultsForm";
    public static final String KEY_KM_GENERIC_FORM = "kmGenericForm";
    
    public static final String KEY_KM_NEW_FILE_FORM = "kmNewFileForm";
    public static final String KEY_KM_NEW_FOLDER_FORM = "kmNewFolderForm";
    
    // NOTE: User Custom Actions are defined as being set in the variable scope with the 
    //          ActionName preceeded with the following key
    public static final String KEY_USER_SYSTEM_ACTION_BASE = "sysaction_";
    
    /**
     * BulkUploadAction.main stores the target folder id under this key before taking the success
     * forward.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_PARENT_FOLDERS = "parentFolders";   
    
    /**
     * AddToFavAction compares the form's forward type with this value and with KEY_FOLDER to pick
     * the forward of the same name.
     */
    public static final String KEY_KNOWLEDGE_CENTER = "kc";
    public static final String KEY_FOLDER = "fol";
    public static final String KEY_DOCUMENT = "doc";
    
    public static final String KEY_ERROR_MSG = "kmErrorMsg";
    /**
     * This value and KEY_FORWARD_ERROR are the forward names passed to findForward, so the action
     * mappings must define both.
     */
    public static final String KEY_FORWARD_SUCCESS = "success";
    public static final String KEY_FORWARD_ERROR = "error";
    
    public static final String KEY_LOCK_DOCUMENT_ID = "lockedDocId";
    
    public static final String KEY_LINK_FOR_DOCUMENT ="link";
    
    //Random String definitions
    public static final String COLON_BSLASH_BSLASH_BASE = "://";
    public static final String COLON_BASE = ":";
    public static final String PERIOD_BASE = ".";
    /**
     * The Java literal holds a single backslash character.
     */
    public static final String FSLASH_FSLASH_BASE = "\\";
    
    /**
     * This is the default port for HTTP.
     */
    public static final int HTTP_PORT = 80;

    public static final String MAX_UPLOAD_FILE_SIZE = "MAX_UPLOAD_FILE_SIZE";
    /**
     * The empty string is used here as a shared constant.
     */
    public static final String EMPTY_STRING = "";
    
    public static final String KEY_BDL_ERROR = "bdlerror";
    public static final String KEY_BDL_WORKING = "bdlworking";
    public static final String KEY_BDL_CANCELLED = "bdlcancelled";
    
    public static final String KEY_KNOWLEDGE_CENTER_ID = "kcId";
    
    public static final String KEY_IS_DOC_ADMIN = "isDocumentAdmin";
}
