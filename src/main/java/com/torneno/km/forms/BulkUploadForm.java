/*
 * Carries one uploaded file for a bulk upload, together with its target folder, page and kcid
 * values and a set of descriptive metadata strings. It extends ActionForm directly, so it has none
 * of GenericForm's shared properties. Every member is a plain accessor except the format getter,
 * which derives its value from the uploaded file's name each time it is read.
 */
package com.torneno.km.forms;

import java.util.StringTokenizer;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class BulkUploadForm
    extends ActionForm
{
    private Long _folderId;
    /**
     * Uploaded file as handed over by Struts multipart handling; its file name is the only input
     * the format getter reads.
     */
    private FormFile _file;
    /**
     * setFormat can store any value here, but getFormat overwrites it from the file name on each
     * call.
     */
    private String _format;
    private String _folder;
    private Long _pageId;
    private Long _kcid;
    
    private String _identifier;
    private String _title;
    private String _creator;
    private String _subject;
    private String _description;
    private String _publisher;
    private String _contributor;
    private String _type;
    private String _source;
    private String _language;
    private String _relation;
    private String _coverage;
    private String _rights;
    private String _date;
    
    public String getContributor()
    {
        return _contributor;
    }
    public String getCoverage()
    {
        return _coverage;
    }
    public String getCreator()
    {
        return _creator;
    }
    public String getDate()
    {
        return _date;
    }
    public String getDescription()
    {
        return _description;
    }
    public FormFile getFile()
    {
        return _file;
    }
    public String getFolder()
    {
        return _folder;
    }
    public Long getFolderId()
    {
        return _folderId;
    }
    /**
     * Splits the file name on dots and keeps the last piece, lower-cased, so report.Final.PDF
     * gives pdf and a name with no dot, such as README, gives readme. When the name yields no
     * tokens, for example a name made only of dots, the loop never runs and the previous value of
     * _format is returned unchanged.
     */
    public String getFormat()
    {
        StringTokenizer st = new StringTokenizer(_file.getFileName(), ".");
        while(st.hasMoreTokens())
        {
            // Each pass replaces the previous token, so only the text after the final dot survives
            // the loop.
            _format = st.nextToken().toLowerCase();
        }
        return _format;
    }
    public String getIdentifier()
    {
        return _identifier;
    }
    public Long getKcid()
    {
        return _kcid;
    }
    public String getLanguage()
    {
        return _language;
    }
    public Long getPageId()
    {
        return _pageId;
    }
    public String getPublisher()
    {
        return _publisher;
    }
    public String getRelation()
    {
        return _relation;
    }
    public String getRights()
    {
        return _rights;
    }
    public String getSource()
    {
        return _source;
    }
    public String getSubject()
    {
        return _subject;
    }
    public String getTitle()
    {
        return _title;
    }
    public String getType()
    {
        return _type;
    }
    public void setContributor(String contributor_)
    {
        _contributor = contributor_;
    }
    public void setCoverage(String coverage_)
    {
        _coverage = coverage_;
    }
    public void setCreator(String creator_)
    {
        _creator = creator_;
    }
    public void setDate(String date_)
    {
        _date = date_;
    }
    public void setDescription(String description_)
    {
        _description = description_;
    }
    public void setFile(FormFile file_)
    {
        _file = file_;
    }
    public void setFolder(String folder_)
    {
        _folder = folder_;
    }
    public void setFolderId(Long folderId_)
    {
        _folderId = folderId_;
    }
    /**
     * Affects what getFormat returns only when the file name yields no tokens.
     */
    public void setFormat(String format_)
    {
        _format = format_;
    }
    public void setIdentifier(String identifier_)
    {
        _identifier = identifier_;
    }
    public void setKcid(Long kcid_)
    {
        _kcid = kcid_;
    }
    public void setLanguage(String language_)
    {
        _language = language_;
    }
    public void setPageId(Long pageId_)
    {
        _pageId = pageId_;
    }
    public void setPublisher(String publisher_)
    {
        _publisher = publisher_;
    }
    public void setRelation(String relation_)
    {
        _relation = relation_;
    }
    public void setRights(String rights_)
    {
        _rights = rights_;
    }
    public void setSource(String source_)
    {
        _source = source_;
    }
    public void setSubject(String subject_)
    {
        _subject = subject_;
    }
    public void setTitle(String title_)
    {
        _title = title_;
    }
    public void setType(String type_)
    {
        _type = type_;
    }
}
