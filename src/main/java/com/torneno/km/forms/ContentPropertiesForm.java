/*
 * Backs a content properties page by pairing a wrapped Content object with editable name,
 * description, owner and access values. Most read-only properties are derived on each call from
 * the wrapped content, so they reflect whatever object was last passed to setContent. Getters that
 * apply only to folders or documents check the runtime type first and fall back to null or zero
 * for other content. When no content is set, every derived getter returns a default value.
 */
package com.torneno.km.forms;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.Document;

import java.sql.Timestamp;

public class ContentPropertiesForm
    extends GenericForm
{
    /**
     * Source of all derived properties; the name and description fields below are separate and are
     * not filled from it here.
     */
    private Content content;
    private String name;
    private String description;
    private Boolean canModify; //can modify the name & description at ContentProperties page
    private Integer accessLevel;
    
    /**
     * kcContents, creatorDisplayName and newCreator are plain holders; nothing in this class
     * derives them from the content.
     */
    private String kcContents;
    private String creatorDisplayName;
    private String newCreator;

    public Content getContent()
    {
        return content;
    }
    public void setContent(Content content)
    {
        this.content = content;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public Timestamp getCreated(){
        if(content == null){
            return null;
        }
        return content.getCreatedTimestamp();
    }
    public String getCreator(){
        if(content == null){
            return null;
        }
        return content.getCreator();
    }
    /**
     * Missing content reads as not searchable (FALSE rather than null); otherwise the result is
     * whether the content's visibility contains the value 2.
     */
    public Boolean getSearchable(){
        if (content == null) {
            return Boolean.FALSE;
        }
        else {
            return content.visibilityContains(2);   
        }
    }
    public Boolean getCanModify()
    {
        return canModify;
    }
    public void setCanModify(Boolean canModify)
    {
        this.canModify = canModify;
    }
    /**
     * Only Folder content reports a count, taken from getFsidCount; documents and other content
     * give 0, the same as missing content.
     */
    public Integer getFileCount(){
        if (content == null) {
            return 0;
        }else if (content instanceof Folder) {
            return ((Folder) content).getFsidCount();
        }
        else {
            return 0;   
        }
    }
    public Integer getSize() {
        if (content == null) {
            return 0;
        }
        else{
        	return content.getSize();
        }
    }    
   
    /**
     * Returns 0 for missing or non-Document content, so this value alone does not distinguish an
     * empty document from a folder.
     */
    public double getSizeInKB() {
        double sizeInKb = 0.0;
        if (content == null) {
            return 0;
        }else if(content instanceof Document){
            sizeInKb = ((Document) content).getSizeInKB();
            return sizeInKb;
        }else{
            return 0;
        }
    }
    public String getExtension() {
        if (content == null) {
            return null;
        }
        else if (content instanceof Document) {
            return ((Document) content).getExtension();
        }
        else {
            return null;   
        }
    }
    public Timestamp getExpirationTimestamp(){
        if(content == null){
        	return null;
        }	
        return content.getExpirationTimestamp();
    }
    public String getParentName(){
        if(content == null){
            return null;
        }
        return content.getParentName();
    }
    public Long getParentId(){
        if(content == null){
            return null;
        }
        return content.getParent();
    }
    /**
     * Unlike the size getters, the version count uses null, not 0, for missing and non-Document
     * content.
     */
    public Long getNumberOfVersions(){
        if (content == null) {
            return null;
        } else if (content instanceof Document) {
            return ((Document) content).getNumberOfVersions();
        } else {
            return null;
        }
    }
    public Timestamp getUpdated() {
        if(content == null){
            return null;
        }
        return content.getUpdatedTimestamp();        
    }
    /**
     * True only when the content's type code is 4; with no content it is false.
     */
    public boolean getIsPersonalKC(){
        if(content == null){
            return false;
        }else{
            return 4 == content.getType().intValue();
        }
    }
    public String getLockedBy(){
        if(content == null){
            return null;
        }
        return content.getLockedBy();
    }
    public Long getForumId()
    {
        if(content == null){
            return null;
        }
        return content.getForum();
    }
    public void setKcContents(String kcContents){
        this.kcContents = kcContents;
    }
    public String getKcContents(){
        return kcContents;
    }
    public String getCreatorDisplayName() {
        return creatorDisplayName;
    }
    public void setCreatorDisplayName(String creatorDisplayName) {
        this.creatorDisplayName = creatorDisplayName;
    }
    public String getNewCreator() {
        return newCreator;
    }
    public void setNewCreator(String newCreator) {
        this.newCreator = newCreator;
    }
    public Integer getAccessLevel()
    {
        return accessLevel;
    }
    public void setAccessLevel(Integer accessLevel)
    {
        this.accessLevel = accessLevel;
    }
    public String getLockedByUsername() {
        if(content == null){
            return null;
        }
        return content.getLockedByUsername();
    }
}
