/*
 * Base form for several forms here, holding the properties they share: a checkbox bean, a forward
 * id and type, and document, kc and folder ids.
 */
package com.torneno.km.forms;

import com.torneno.content.forms.CheckBoxBean;

import org.apache.struts.action.ActionForm;

public class GenericForm
    extends ActionForm
{
    /**
     * Created together with the form, so getCb returns a bean even if setCb is never called.
     */
    protected CheckBoxBean _cb = new CheckBoxBean();
    private Long _forwardId;
    private String _forwardType;
    private Long documentId;
    /**
     * KcPropertiesForm overrides the kcId accessors with its own field, so for that form this
     * field is not set through them.
     */
    private Long kcId;
    private Long folderId;
    
    public Long getDocumentId(){
        return documentId;
    }
    public void setDocumentId(Long documentId_){
        this.documentId = documentId_;
    }
    public Long getFolderId(){
        return folderId;
    }
    public void setFolderId(Long folderId_){
        this.folderId = folderId_;
    }
    public Long getKcId(){
        return kcId;
    }
    public void setKcId(Long kcId_){
        this.kcId = kcId_;
    }
    public CheckBoxBean getCb()
    {
        return this._cb;
    }
    public void setCb(CheckBoxBean cb_)
    {
        this._cb = cb_;
    }
    public Long getForwardId()
    {
        return this._forwardId;
    }
    public void setForwardId(Long id_)
    {
        this._forwardId = id_;
    }
    public String getForwardType()
    {
        return this._forwardType;
    }
    public void setForwardType(String type_)
    {
        this._forwardType = type_;
    }

}
