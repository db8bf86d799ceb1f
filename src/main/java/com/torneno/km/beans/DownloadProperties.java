/*
 * Holds the settings and progress flags for one download: the file's name and path, whether to
 * delete it afterwards, whether to show it inline, and whether a bulk download is working, failed
 * or was cancelled. The id is fixed at construction, while every other field can be changed
 * through its setter with no checks.
 */
package com.torneno.km.beans;

public class DownloadProperties {
  private String _fileName;
  private String _filePath;
  private boolean _deleteFile;

  private boolean _bulkDownloadError;
  private boolean _bulkDownloadWorking;
  private boolean _bulkDownloadCancelled;
  /**
   * Final and set once by a constructor, so a download keeps the same id for the object's
   * lifetime.
   */
  private final String _downloadId;
  private boolean _inline;

  public static final String DOWNLOAD_PREFIX_ID = "downloadId_";

  public DownloadProperties() {
    // The default id is the prefix plus the current time in milliseconds, so two objects created
    // in the same millisecond get equal ids.
    _downloadId = DOWNLOAD_PREFIX_ID + System.currentTimeMillis();
  }

  public DownloadProperties(String downloadId) {
    _downloadId = downloadId;
  }
  
  public String getDownloadId() {
    return _downloadId;
  }

  public String getFileName() {
    return _fileName;
  }

  public void setFileName(String fileName) {
    _fileName = fileName;
  }

  public String getFilePath() {
    return _filePath;
  }

  public void setFilePath(String filePath) {
    _filePath = filePath;
  }

  public boolean isDeleteFile() {
    return _deleteFile;
  }

  public void setDeleteFile(boolean deleteFile) {
    _deleteFile = deleteFile;
  }

  public boolean isBulkDownloadError() {
    return _bulkDownloadError;
  }

  public void setBulkDownloadError(boolean bulkDownloadError) {
    _bulkDownloadError = bulkDownloadError;
  }

  public boolean isBulkDownloadWorking() {
    return _bulkDownloadWorking;
  }

  public void setBulkDownloadWorking(boolean bulkDownloadWorking) {
    _bulkDownloadWorking = bulkDownloadWorking;
  }

  public boolean isBulkDownloadCancelled() {
    return _bulkDownloadCancelled;
  }

  public void setBulkDownloadCancelled(boolean bulkDownloadCancelled) {
    _bulkDownloadCancelled = bulkDownloadCancelled;
  }
  
  public boolean isInline() {
    return _inline;
  }
  
  public void setInline(boolean inline) {
    _inline = inline;
  }
}
