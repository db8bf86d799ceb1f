/*
 * Holds a request to send document links to users and groups, with a subject and a message,
 * keeping document ids, users and groups as comma-separated strings. The array getters split those
 * strings on demand, so each call parses the current text again.
 */
package com.torneno.km.forms;

import com.torneno.common.struts.BaseActionForm;

public class SendLinkToDocumentForm extends BaseActionForm
{    
    private static final String SEPARATOR = ",";
    private static final String EMPTY = "";
    private String _docIds;
    private String _users;
    private String _groups;
    private String _msg;
    private String _subject;

    public String getDocIds()
    {
        return _docIds;
    }

    /**
     * Null or empty text gives a zero-length array; otherwise each comma-separated piece becomes a
     * Long, so 12,7 gives [12, 7]. Pieces are not trimmed, so 12, 7 or a doubled comma makes new
     * Long throw NumberFormatException; a trailing comma is dropped by split.
     */
    public Long[] getDocIdsArray()
    {
        Long [] docIds = new Long[0];
        String docIdsString = getDocIds();
        if(docIdsString != null && !EMPTY.equals(docIdsString)){
            String [] tokenizedDocIds = docIdsString.split(SEPARATOR);
            docIds = new Long[tokenizedDocIds.length];
            for(int i=0;i< tokenizedDocIds.length; i++){
                docIds[i] = new Long(tokenizedDocIds[i]);
            }
        }
        return docIds;
    }

    public void setDocIds(String docIds_)
    {
        this._docIds = docIds_;
    }

    public String getGroups()
    {
        return _groups;
    }

    /**
     * Parses group ids with the same rules as getDocIdsArray.
     */
    public Long[] getGroupsArray()
    {
        Long [] groups = new Long[0];
        String groupsString = getGroups();
        if(groupsString != null && !EMPTY.equals(groupsString)){
            String [] tokenizedGroups = groupsString.split(SEPARATOR);
            groups = new Long[tokenizedGroups.length];
            for(int i=0;i< tokenizedGroups.length; i++){
                groups[i] = new Long(tokenizedGroups[i]);
            }
        }
        return groups;
    }

    public void setGroups(String groups_)
    {
        this._groups = groups_;
    }

    public String getMsg()
    {
        return _msg;
    }

    public void setMsg(String message_)
    {
        this._msg = message_;
    }

    public String getSubject()
    {
        return _subject;
    }

    public void setSubject(String subject_)
    {
        this._subject = subject_;
    }

    public String getUsers()
    {
        return _users;
    }

    /**
     * Splits users the same way but keeps each piece as a string, so spaces around names stay in
     * the result and no piece can fail to parse.
     */
    public String[] getUsersArray()
    {
        String [] users = new String[0];
        String usersString = getUsers();
        if(usersString != null && !EMPTY.equals(usersString)){
            users = usersString.split(SEPARATOR);
        }
        return users;
    }

    public void setUsers(String users_)
    {
        this._users = users_;
    }
}
