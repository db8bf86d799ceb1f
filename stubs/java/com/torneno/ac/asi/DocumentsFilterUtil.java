// Stand-in for the platform: filters picker documents by the grid's "extensions" parameter.
package com.torneno.ac.asi;

import com.torneno.suiteapi.collaboration.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class DocumentsFilterUtil {
  private DocumentsFilterUtil() {}

  /** Keeps the documents whose extension is in the comma-separated "extensions" parameter; all when it is unset. */
  public static Document[] filterDocsByExtension(Document[] docs, Map<String, String> configParams) {
    String exts = configParams == null ? null : configParams.get("extensions");
    if (docs == null || exts == null || exts.trim().length() == 0) {
      return docs;
    }
    List<String> allowed = Arrays.asList(exts.toLowerCase().replace(" ", "").split(","));
    List<Document> kept = new ArrayList<Document>();
    for (Document d : docs) {
      if (d.getExtension() != null && allowed.contains(d.getExtension().toLowerCase())) {
        kept.add(d);
      }
    }
    return kept.toArray(new Document[0]);
  }
}
