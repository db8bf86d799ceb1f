// Stand-in for the platform: the ids ticked in a content list, by kind (form properties cb.folder, cb.document, cb.kc).
package com.torneno.content.forms;

public class CheckBoxBean {
  private Long[] folder;
  private Long[] document;
  private Long[] kc;

  public Long[] getFolder() {
    return folder;
  }

  public void setFolder(Long[] folder) {
    this.folder = folder;
  }

  public Long[] getDocument() {
    return document;
  }

  public void setDocument(Long[] document) {
    this.document = document;
  }

  public Long[] getKc() {
    return kc;
  }

  public void setKc(Long[] kc) {
    this.kc = kc;
  }
}
