// Stand-in for the platform: the content configuration.
package com.torneno.content;

public class ContentConfiguration {
  private final boolean documentInlineEnabled = true;

  /** Whether a document may be shown inline in the browser when the download asks for it. */
  public boolean isDocumentInlineEnabled() {
    return documentInlineEnabled;
  }
}
