// Stand-in for the platform: a document (type 1) and, as a snapshot, each of its versions.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Content;
import java.util.ArrayList;
import java.util.List;

public class Document extends Content {
  private String extension;
  private int size;
  /** Absolute path of the file holding the bytes. */
  private String internalFilename;
  private Integer versionId;
  /** Every version, oldest first; the last one is the current. */
  private List<Document> versions = new ArrayList<Document>();

  public Document() { setType(1); }

  public String getExtension() { return extension; }
  public void setExtension(String extension) { this.extension = extension; }
  @Override public Integer getSize() { return size; }
  public void setSize(int size) { this.size = size; }
  public double getSizeInKB() { return getSize() / 1024.0; }
  public String getInternalFilename() { return internalFilename; }
  public void setInternalFilename(String f) { internalFilename = f; }
  public Integer getVersionId() { return versionId; }
  public void setVersionId(Integer versionId) { this.versionId = versionId; }
  public List<Document> getVersions() { return versions; }
  public Long getNumberOfVersions() { return (long) versions.size(); }

  /** File name for downloads: name plus extension. */
  public String getDisplayName() {
    String n = getName();
    return extension == null || extension.isEmpty() || n.endsWith("." + extension) ? n : n + "." + extension;
  }

  /** A copy of the current data without the version list, to keep as a version. */
  public Document snapshot() {
    Document d = copy();
    d.versions = new ArrayList<Document>();
    return d;
  }

  @Override public Document copy() {
    Document d = (Document) super.copy();
    d.versions = new ArrayList<Document>(versions);
    return d;
  }
}
