// Stand-in for the platform: helpers of the collaboration views (grid rows, icons, subscribe redirect).
package com.torneno.ac.util;

import com.torneno.ac.beans.CollaborationDocument;
import com.torneno.ac.beans.CollaborationFolder;
import com.torneno.common.SystemMessageResolver;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.personalization.GroupService;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class AdminUtil {
  private static final List<String> ICONS = Arrays.asList("doc", "gif", "htm", "html", "jpg", "pdf", "png", "ppt", "txt", "xls", "xml", "zip");

  private AdminUtil() {}

  public static Timestamp getCurrentTime() {
    return Engine.now();
  }

  /** Icon file of an extension: "icon_<ext>.gif" for the known ones, else "icon_generic.gif". */
  public static String getExtensionIconForExtension(String ext) {
    String e = ext == null ? "" : ext.toLowerCase();
    return "icon_" + (ICONS.contains(e) ? e : "generic") + ".gif";
  }

  /**
   * The subscribe page of the knowledge center that holds id (a knowledge center id when
   * isKnowledgeCenter, else a folder id), as a redirect; null when there is no such knowledge center
   * or it takes no access requests.
   */
  public static ActionForward goToKCSubscribe(Long id, boolean isKnowledgeCenter, HttpServletRequest request, ActionMapping mapping) {
    Content c = Engine.get(id);
    if (c == null || (c.getType() & (isKnowledgeCenter ? 12 : 2)) == 0) {
      return null;
    }
    com.torneno.suiteapi.knowledge.KnowledgeCenter kc = Engine.knowledgeCenterOf(c);
    if (kc == null || !kc.isActive() || !kc.isRequiresAccessApproval()) {
      return null;
    }
    ActionForward f = new ActionForward("/host/subscribe?kcId=" + kc.getId());
    f.setRedirect(true);
    return f;
  }

  /** The knowledge center bean itself serves as the view's row. */
  public static KnowledgeCenter getCollaborationKnowledgeCenter(KnowledgeCenter kc, KnowledgeCenterService ks, GroupService gs) {
    return kc;
  }

  /** a followed by b, in an array of a's element type. */
  public static Object[] addObjectArrays(Object[] a, Object[] b) {
    Object[] all = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  public static CollaborationFolder getCollaborationFolder(Folder f, FolderService fs) {
    return new CollaborationFolder(f, f.getName());
  }

  public static CollaborationFolder[] getCollaborationFolders(Folder[] fs, FolderService folderService, Locale locale) {
    SystemMessageResolver smr = resolver(locale);
    CollaborationFolder[] r = new CollaborationFolder[fs.length];
    for (int i = 0; i < fs.length; i++) {
      r[i] = new CollaborationFolder(fs[i], smr.localizeIfNecessary(fs[i].getName()));
    }
    return r;
  }

  public static CollaborationDocument getCollaborationDocument(Document d, FolderService fs) {
    return getCollaborationDocuments(new Document[] {d}, fs)[0];
  }

  /** Rows of the documents, each with the name of its folder. */
  public static CollaborationDocument[] getCollaborationDocuments(Document[] ds, FolderService fs) {
    Map<Long, String> folderNames = new HashMap<Long, String>();
    CollaborationDocument[] r = new CollaborationDocument[ds.length];
    for (int i = 0; i < ds.length; i++) {
      Long fid = ds[i].getFolderId();
      if (fid != null && !folderNames.containsKey(fid)) {
        folderNames.put(fid, fs.getFolder(fid).getName());
      }
      r[i] = new CollaborationDocument(ds[i], ds[i].getName(), folderNames.get(fid), getExtensionIconForExtension(ds[i].getExtension()));
    }
    return r;
  }

  /** Rows of the documents of one folder, names localized. */
  public static CollaborationDocument[] getCollaborationDocuments(Document[] ds, Long folderId, FolderService fs, Locale locale) {
    SystemMessageResolver smr = resolver(locale);
    String folderName = smr.localizeIfNecessary(fs.getFolder(folderId).getName());
    CollaborationDocument[] r = new CollaborationDocument[ds.length];
    for (int i = 0; i < ds.length; i++) {
      r[i] = new CollaborationDocument(ds[i], smr.localizeIfNecessary(ds[i].getName()), folderName,
          getExtensionIconForExtension(ds[i].getExtension()));
    }
    return r;
  }

  private static SystemMessageResolver resolver(Locale locale) {
    SystemMessageResolver smr = new SystemMessageResolver();
    smr.setLocale(locale);
    return smr;
  }
}
