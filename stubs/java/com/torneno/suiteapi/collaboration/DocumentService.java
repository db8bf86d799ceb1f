// Stand-in for the platform: the collaboration document service (a document id is its content id) of the context's user.
package com.torneno.suiteapi.collaboration;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.exceptions.AppianException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Reading needs access level 1, changing 2. Bytes live in the file each version's internal filename names. */
public class DocumentService {
    private final String user;

    public DocumentService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

    private com.torneno.suiteapi.knowledge.Document doc(Long id, int level) {
        return (com.torneno.suiteapi.knowledge.Document) Views.find(user, id, 1, level, InvalidDocumentException::new);
    }

    private static String newFile(String ext) {
        return new File(Engine.dataDir(), UUID.randomUUID() + (ext == null || ext.isEmpty() ? "" : "." + ext)).getAbsolutePath();
    }

    private static com.torneno.suiteapi.knowledge.Document version(com.torneno.suiteapi.knowledge.Document d, Integer v) {
        for (com.torneno.suiteapi.knowledge.Document x : d.getVersions()) if (x.getVersionId().equals(v)) return x;
        return null;
    }

    public Document getDocument(Long id) { return Views.current(doc(id, 1)); }

    public Long getContentIdForDocumentId(Long id) { return doc(id, 0).getId(); }

    /** Stores the document (version 1) in its folder; its bytes go to the file getInternalFilename() names. */
    public Document createDocument(Document b) {
        Content folder = Views.find(user, b.getFolderId(), 2, 2, InvalidFolderException::new);
        if (b.getName() == null || b.getName().trim().isEmpty()) throw new InvalidDocumentException("A document needs a name");
        com.torneno.suiteapi.knowledge.Document d = new com.torneno.suiteapi.knowledge.Document();
        d.setName(b.getName().trim());
        d.setDescription(b.getDescription());
        d.setExtension(b.getExtension());
        d.setSize(Math.max(b.getSize(), 0));
        d.setParent(folder.getId());
        d.setForum(b.getForum());
        d.setInternalFilename(newFile(b.getExtension()));
        Long id = Engine.create(user, d, ContentConstants.UNIQUE_NONE);
        Engine.record("upload", user, id);
        return Views.current(d);
    }

    /** Adds a version to the document b.getId() names; it becomes the current one. */
    public Document createVersion(Document b) {
        com.torneno.suiteapi.knowledge.Document d = doc(b.getId(), 2);
        if (d.getLockedBy() != null && !d.getLockedBy().equals(user)) throw new PrivilegeException("Locked by " + d.getLockedBy());
        if (Engine.spaceUsed(d.getCreator()) + b.getSize() > Engine.spaceAvailable(d.getCreator())) {
            throw new StorageLimitException("Storage limit of " + d.getCreator() + " reached");
        }
        int last = 0;
        for (com.torneno.suiteapi.knowledge.Document v : d.getVersions()) last = Math.max(last, v.getVersionId());
        if (b.getName() != null) d.setName(b.getName().trim());
        d.setDescription(b.getDescription());
        d.setExtension(b.getExtension());
        d.setSize(Math.max(b.getSize(), 0));
        if (b.getForum() != null) d.setForum(b.getForum());
        d.setInternalFilename(newFile(b.getExtension()));
        d.setVersionId(last + 1);
        d.setUpdatedTimestamp(Engine.now());
        d.setExpirationTimestamp(Engine.expiry(d, d.getUpdatedTimestamp()));
        com.torneno.suiteapi.knowledge.Document v = d.snapshot();
        v.setCreator(user);
        d.getVersions().add(v);
        Engine.record("version", user, d.getId());
        return Views.document(d, v);
    }

    public void deleteVersion(Long id, Integer versionId) { deleteVersions(id, new Integer[] {versionId}); }

    /** Removes the versions and their files; the newest left becomes current; with none left the document is gone. */
    public void deleteVersions(Long id, Integer[] versionIds) {
        com.torneno.suiteapi.knowledge.Document d = doc(id, 2);
        for (Integer v : versionIds) if (version(d, v) == null) throw new InvalidVersionException("No version " + v + " of " + id);
        for (Integer v : versionIds) {
            com.torneno.suiteapi.knowledge.Document x = version(d, v);
            d.getVersions().remove(x);
            new File(x.getInternalFilename()).delete();
        }
        List<com.torneno.suiteapi.knowledge.Document> vs = d.getVersions();
        if (vs.isEmpty()) {
            d.setActive(false);
            return;
        }
        com.torneno.suiteapi.knowledge.Document c = vs.get(vs.size() - 1);
        d.setName(c.getName());
        d.setDescription(c.getDescription());
        d.setExtension(c.getExtension());
        d.setSize(c.getSize());
        d.setInternalFilename(c.getInternalFilename());
        d.setVersionId(c.getVersionId());
        d.setState(c.getState());
        d.setExpirationTimestamp(c.getExpirationTimestamp());
        d.setUpdatedTimestamp(c.getUpdatedTimestamp());
    }

    public void deleteDocument(Long id) {
        com.torneno.suiteapi.knowledge.Document d = doc(id, 2);
        deleteVersions(id, d.getVersions().stream().map(com.torneno.suiteapi.knowledge.Document::getVersionId).toArray(Integer[]::new));
        d.setActive(false);
    }

    public void lockDocument(Long id) {
        com.torneno.suiteapi.knowledge.Document d = doc(id, 2);
        if (d.getLockedBy() != null && !d.getLockedBy().equals(user)) throw new PrivilegeException("Locked by " + d.getLockedBy());
        d.setLockedBy(user);
    }

    /** The locker or an administrator of the document may unlock it. */
    public void unlockDocument(Long id) {
        com.torneno.suiteapi.knowledge.Document d = doc(id, 2);
        if (d.getLockedBy() != null && !d.getLockedBy().equals(user) && Engine.accessLevel(user, id) < 3) {
            throw new PrivilegeException("Locked by " + d.getLockedBy());
        }
        d.setLockedBy(null);
    }

    public void updateForumForDocument(Document b) { doc(b.getId(), 1).setForum(b.getForum()); }

    public void addDocumentsToFavorites(Long[] ids) {
        for (Long id : ids) Engine.favorites(user).add(doc(id, 1).getId());
    }

    public void removeDocumentsFromFavorites(Long[] ids) {
        for (Long id : ids) Engine.favorites(user).remove(doc(id, 0).getId());
    }

    /**
     * The documents at the version (CURRENT_VERSION: current), each with its file system id: the
     * version id, or -1 not readable, -2 revision pending, -3 expired. Records a download for each
     * one handed out. The last argument is not used.
     */
    public Document[] downloadDocuments(Long[] ids, Integer versionId, int unused) {
        Document[] r = new Document[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                com.torneno.suiteapi.knowledge.Document d = doc(ids[i], 1);
                com.torneno.suiteapi.knowledge.Document v = versionId == null || Document.CURRENT_VERSION.equals(versionId)
                        ? d.getVersions().get(d.getVersions().size() - 1) : version(d, versionId);
                if (v == null) throw new InvalidVersionException("No version " + versionId + " of " + ids[i]);
                r[i] = Views.document(d, v);
                boolean expired = v.getExpirationTimestamp() != null && !Engine.now().before(v.getExpirationTimestamp());
                r[i].setFileSystemId(!r[i].isApproved() ? -2L : expired ? -3L : (long) v.getVersionId());
                if (r[i].getFileSystemId() > 0) Engine.record("download", user, d.getId());
            } catch (AppianException e) {
                r[i] = new Document();
                r[i].setId(ids[i]);
                r[i].setFileSystemId(-1L);
            }
        }
        return r;
    }

    /** Every version of the document (sort code 1 by name, else by version). */
    public ResultPage getAllVersionsForDocumentPaging(Long id, int start, int batch, Integer sort, Integer order) {
        com.torneno.suiteapi.knowledge.Document d = doc(id, 1);
        List<Document> l = new ArrayList<>();
        for (com.torneno.suiteapi.knowledge.Document v : d.getVersions()) l.add(Views.document(d, v));
        return Views.page(l, Document::getVersionId, Document::getName, start, batch, sort, order, Document.class);
    }

    public ResultPage getFavoriteDocumentsPaging(int start, int batch, Integer sort, Integer order) {
        List<Content> l = new ArrayList<>();
        for (Long id : new ArrayList<>(Engine.favorites(user))) {
            Content c = Engine.get(id);
            if (c != null && c.getType() == 1 && Views.readable(user, c)) l.add(c);
        }
        return Views.documents(l, start, batch, sort, order);
    }

    /** Readable documents whose name or description holds the query (any case). */
    public ResultPage searchDocumentsPaging(String query, int start, int batch, Integer sort, Integer order) {
        String q = query == null ? "" : query.trim().toLowerCase();
        List<Content> l = new ArrayList<>();
        for (Content c : Views.all()) {
            if (c.getType() == 1 && Views.readable(user, c) && (c.getName().toLowerCase().contains(q)
                    || (c.getDescription() != null && c.getDescription().toLowerCase().contains(q)))) l.add(c);
        }
        return Views.documents(l, start, batch, sort, order);
    }
}
