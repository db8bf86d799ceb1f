// Stand-in for the platform: the collaboration configuration.
package com.torneno.ac;

public class CollaborationConfiguration {
  private final int maxUploadFileSize = Integer.getInteger("km.max.upload.size", 10 * 1024 * 1024);

  public int getMaxUploadFileSize() {
    return maxUploadFileSize;
  }

  public String getNotificationCollaboration() {
    return "Collaboration";
  }
}
