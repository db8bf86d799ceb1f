// Stand-in for the platform: stores an uploaded file's bytes for a collaboration document.
package com.torneno.ac;

import com.torneno.suiteapi.collaboration.Document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.struts.upload.FormFile;

public final class FileUploader {
  private FileUploader() {}

  /** Writes the bytes to the file the document's internal filename names. */
  public static void uploadFile(FormFile file, Document doc) throws IOException {
    File target = new File(doc.getInternalFilename());
    target.getParentFile().mkdirs();
    try (InputStream in = file.getInputStream()) {
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
