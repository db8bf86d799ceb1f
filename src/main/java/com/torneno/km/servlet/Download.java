/*
 * Serves a prepared file to the browser, looking up its download record by an id taken from the
 * request parameter or attribute, first among request attributes and then in the session. init
 * loads a MIME type table from the web application root into a context attribute, and service
 * reads it back to set the content type, so init must have run first. service streams the file in
 * chunks as inline or attachment, with the filename encoded for the user agent. After streaming,
 * or when the record is marked cancelled or failed, it clears the request and session entries and
 * deletes the file when the record asks for it.
 */
package com.torneno.km.servlet;

import com.torneno.content.ContentConfiguration;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.google.common.base.Charsets;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.activation.MimetypesFileTypeMap;
import javax.mail.internet.MimeUtility;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Download extends HttpServlet {

  private static final String _loggerName = Download.class.getName();
  private final static Logger _log = Logger.getLogger(_loggerName);
  /**
   * 32 * 1024 = 32768 bytes per read and write.
   */
  private static final int FILE_DOWNLOAD_BUFFER_SIZE = 32 * 1024;
  private static final String MIME_TYPES_KEY = "mime.types";

  /**
   * Only the exact value Boolean.TRUE under this request attribute forces inline display.
   */
  public static final String ATTR_FORCE_INLINE = "forceDocumentInline";
  public static final String ATTR_PARAM_DOWNLOAD_ID = "downloadId";
  
  private ServletConfig _config;

  @Override
  public final void init(ServletConfig config) throws ServletException {
    // Initialize ivars
    this._config = config;
    MimetypesFileTypeMap mimeTypes =
      new MimetypesFileTypeMap(getServletContext()
        .getResourceAsStream("/" + MIME_TYPES_KEY));
    getServletContext().setAttribute(MIME_TYPES_KEY, mimeTypes);
  }

  @Override
  public final ServletConfig getServletConfig() {
    return this._config;
  }

  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    // The query parameter wins; the request attribute of the same name is used only when the
    // parameter is absent.
    String downloadId = request.getParameter("downloadId");
    if (downloadId == null) {
      downloadId = (String) request.getAttribute("downloadId");
    }

    DownloadProperties downloadProperties =
      downloadId == null ? null : getDownloadProperties(request, downloadId);

    // A missing, unknown, expired or already served download id has nothing to send.
    if (downloadProperties == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    // A cancelled or failed bulk download sends no body and no error status; it only runs the
    // cleanup.
    if (downloadProperties.isBulkDownloadCancelled() || downloadProperties.isBulkDownloadError()) {
      removeFileAndAttributes(downloadProperties, request);
      return; 
    } else {

      String filePathOnServer = downloadProperties.getFilePath();
      String filename = downloadProperties.getFileName();

      MimetypesFileTypeMap mimeTypes = (MimetypesFileTypeMap)getServletContext().getAttribute(MIME_TYPES_KEY); 
      String mimeType =  mimeTypes.getContentType(filename);

      ContentConfiguration contentConfig = 
          (ContentConfiguration) ConfigurationFactory.getConfiguration(ContentConfiguration.class);

      boolean inline = allowDocumentInline(request, contentConfig, downloadProperties); 
      
      File file = null;
      BufferedInputStream bis = null;
      ServletOutputStream oStream = response.getOutputStream();
      try {

        file = new File(filePathOnServer);
        bis = new BufferedInputStream(new FileInputStream(file));

        // manage the header
        response.setContentType(mimeType);
        // Inline responses carry no Content-Length.
        if( !inline )  response.setContentLengthLong(file.length());
        if (response.containsHeader("Cache-Control")) {
          response.setHeader("Cache-Control", "");
        }
        if (response.containsHeader("Pragma")) {
          response.setHeader("Pragma", "");
        }

        try {
          // The attribute must hold epoch milliseconds as a Long; any other type throws inside the
          // guarded block, and the response then has no Expires header.
          if (request.getAttribute("ExpirationDate") != null) {
            Long expirationDate =
                (Long) request.getAttribute("ExpirationDate");
            response.setDateHeader("Expires", expirationDate);
          }
        } catch (Exception ex) {
          // ignore an unusable expiration date
        }
        // Only the header value is encoded; the content type was already looked up from the raw
        // name.
        filename = encode(request.getHeader("USER-AGENT"), filename);
        if( inline ) response.addHeader("Content-Disposition", "inline;filename=\"" + filename + "\"");
        else response.addHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");
        //define the buffer
        int len = 0;
        byte buf[] = new byte[FILE_DOWNLOAD_BUFFER_SIZE];

        // Reads until end of file; a failed write is logged and the loop keeps reading, so the
        // rest of the file is still consumed.
        while ((len = bis.read(buf, 0, buf.length)) != -1) {
          //Write the read buffer
          try {
            oStream.write(buf, 0, len);
          } catch (IOException writeError) {
            _log.info("Error writing to ServletOutputStream");
          }
        }

      } catch (IOException e) {
        _log.info("exception caught: " + e.toString());
        // A file that is missing or cannot be read is an error, not an empty download.
        if (!response.isCommitted()) {
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
      } finally {
        if (oStream != null) {
          try {
            oStream.flush();
            oStream.close();
          } catch (Exception closeError) {
            //trash exception here
          }
        }
        if (bis != null) {
          bis.close();
        }
        // Cleanup comes after both streams are closed, so a file marked for deletion is removed
        // only after it has been read.
        removeFileAndAttributes(downloadProperties, request);
        
      }
    }
  }

  /**
   * MSIE agents get UTF-8 URL encoding with spaces as %20, so "a b.pdf" becomes "a%20b.pdf". The
   * MSIE test comes first because those agents also contain "Mozilla". Other Mozilla agents get
   * MIME B-encoding, which leaves pure ASCII names as they are. A null or any other agent returns
   * the name unchanged.
   */
  public static String encode(String userAgent, String filename) {
    try {
      if (null != userAgent && userAgent.indexOf("MSIE") != -1) {
        filename = URLEncoder.encode(filename, Charsets.UTF_8.displayName());
        filename = filename.replaceAll("\\+", "%20");
      } else if (null != userAgent && userAgent.indexOf("Mozilla") != -1) {
        filename = MimeUtility.encodeText(filename, Charsets.UTF_8.displayName(), "B");
      }
    } catch (UnsupportedEncodingException e) {
    }

    return filename;
  }

  /**
   * A string "true" under the force attribute does not count; without the force flag, both the
   * configuration switch and the record's own flag must allow inline display.
   */
  static boolean allowDocumentInline(HttpServletRequest request, ContentConfiguration contentConfig, DownloadProperties properties) {
    if(Boolean.TRUE.equals(request.getAttribute(ATTR_FORCE_INLINE))) {
      return true;
    } else if (contentConfig.isDocumentInlineEnabled() && properties.isInline()) {
      return true;
    } else {
      return false;
    }
  }  

  /**
   * Removing the session entry means a second request with the same id finds no record and gets
   * 404; getSession creates a session if none exists.
   */
  private void removeFileAndAttributes(DownloadProperties downloadProperties, HttpServletRequest request) {
    // Remove file properties from request
    request.removeAttribute(ATTR_PARAM_DOWNLOAD_ID);
    request.removeAttribute(downloadProperties.getDownloadId());

    // Remove file properties from session and delete file
    HttpSession session = request.getSession();
    session.removeAttribute(downloadProperties.getDownloadId());
    if (downloadProperties.isDeleteFile()) {
      File file = new File(downloadProperties.getFilePath());
      file.delete();
    }
  }

  /**
   * A record under the id as a request attribute takes priority over one in the session.
   */
  private DownloadProperties getDownloadProperties(
      HttpServletRequest request, String downloadId) {
    DownloadProperties downloadProps =
      (DownloadProperties) request.getAttribute(downloadId);

    if (downloadProps == null) {
      // Fall back to the properties stored in the session
      downloadProps =
        (DownloadProperties) request.getSession().getAttribute(downloadId);
    }

    return downloadProps;
  }
}
