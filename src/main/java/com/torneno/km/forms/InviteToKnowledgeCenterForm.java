/*
 * Collects an invitation to a knowledge center: recipient users and groups, subject and message
 * text, the sender, a status, and the center's id and name. It extends ActionForm directly, so
 * GenericForm's shared properties are not available here.
 */
package com.torneno.km.forms;

import org.apache.struts.action.ActionForm;

public class InviteToKnowledgeCenterForm
    extends ActionForm
{
    /**
     * Every field starts null; users and groups stay single unparsed strings, and no method here
     * splits them into separate recipients.
     */
    private String _users = null;
    private String _groups = null;
    private String _subject = null;
    private String _msg = null;
    private Long _kcId = null;
    private String _kcName = null;
    private String _sender = null;
    /**
     * Status is a free string set from outside; nothing in this form reads or changes it.
     */
    private String _status = null;

    
    public String getGroups()
    {
        return this._groups;
    }

    public void setGroups(String groups_)
    {
        this._groups = groups_;
    }

    public String getSubject()
    {
        return this._subject;
    }

    public void setSubject(String subject_)
    {
        this._subject = subject_;
    }

    public String getMsg()
    {
        return this._msg;
    }

    public void setMsg(String msg_)
    {
        this._msg = msg_;
    }

    public String getUsers()
    {
        return this._users;
    }

    public void setUsers(String users_)
    {
        this._users = users_;
    }

    public Long getKcId()
    {
        return this._kcId;
    }

    public void setKcId(Long kcId_)
    {
        this._kcId = kcId_;
    }

    public String getSender()
    {
        return this._sender;
    }

    public void setSender(String sender_)
    {
        this._sender = sender_;
    }

    public String getStatus()
    {
        return _status;
    }

    public void setStatus(String status_)
    {
        this._status = status_;
    }

    public String getKcName()
    {
        return _kcName;
    }

    public void setKcName(String kcName_)
    {
        _kcName = kcName_;
    }
}
