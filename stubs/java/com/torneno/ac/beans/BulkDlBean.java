// Stand-in for the platform: the state of one bulk (zip) download.
package com.torneno.ac.beans;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BulkDlBean {
  private volatile boolean cancelled;
  private String sc, filePathOnServer, fullFileName;
  private int si, sl;
  private Thread t;
  private FileInputStream fis;
  private BufferedInputStream bis;
  private FileOutputStream fos;
  private ZipOutputStream zos;
  private ZipEntry zipEntry;

  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
  /** The sort flag of the folder listings; the module never sets it, so it is null. */
  public Object getS() { return null; }
  public String getSc() { return sc; }
  public void setSc(String sc) { this.sc = sc; }
  public int getSi() { return si; }
  public void setSi(int si) { this.si = si; }
  public int getSl() { return sl; }
  public void setSl(int sl) { this.sl = sl; }
  public Thread getT() { return t; }
  public void setT(Thread t) { this.t = t; }
  public String getFilePathOnServer() { return filePathOnServer; }
  public void setFilePathOnServer(String p) { this.filePathOnServer = p; }
  public void setFullFileName(String n) { this.fullFileName = n; }
  public FileInputStream getFis() { return fis; }
  public void setFis(FileInputStream fis) { this.fis = fis; }
  public BufferedInputStream getBis() { return bis; }
  public void setBis(BufferedInputStream bis) { this.bis = bis; }
  public FileOutputStream getFos() { return fos; }
  public void setFos(FileOutputStream fos) { this.fos = fos; }
  public ZipOutputStream getZos() { return zos; }
  public void setZos(ZipOutputStream zos) { this.zos = zos; }
  public ZipEntry getZipEntry() { return zipEntry; }
  public void setZipEntry(ZipEntry e) { this.zipEntry = e; }
}
