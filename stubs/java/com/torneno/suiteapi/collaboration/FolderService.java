// Stand-in for the platform: the collaboration folder service (a folder id is its content id) of the context's user.
package com.torneno.suiteapi.collaboration;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import java.util.ArrayList;
import java.util.List;

public class FolderService {
    private final String user;

    public FolderService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

    private Content find(Long id, int level) { return Views.find(user, id, 2, level, InvalidFolderException::new); }

    private List<Content> children(Long id, int type) {
        List<Content> l = new ArrayList<>();
        for (Content c : Engine.children(id)) if (c.getType() == type && Views.readable(user, c)) l.add(c);
        return l;
    }

    public Folder getFolder(Long id) { return Views.folder(find(id, 1)); }

    public int getAccessLevelForFolder(Long id) { return Engine.accessLevel(user, find(id, 0).getId()); }

    public Long[] getFolderIdsForContentIds(Long[] ids) { return Views.check(user, ids, 2, InvalidFolderException::new); }
    public Long getFolderIdForContentId(Long id) { return find(id, 0).getId(); }
    public Long getContentIdForFolderId(Long id) { return find(id, 0).getId(); }

    public void updateForumForFolder(Folder f) { find(f.getId(), 1).setForum(f.getForum()); }

    /**
     * Makes a folder under its parent folder, or under its knowledge center when it has none. It
     * inherits change approval from the parent (or needs it when the bean asks for it); one that does
     * not inherit security starts with a copy of the parent's effective role map.
     */
    public Long createFolder(Folder f) {
        Content parent = f.getParentFolderId() != null ? find(f.getParentFolderId(), 2)
                : Views.find(user, f.getKnowledgeCenterId(), 12, 2, InvalidKnowledgeCenterException::new);
        if (f.getName() == null || f.getName().trim().isEmpty()) throw new InvalidFolderException("A folder needs a name");
        KnowledgeFolder c = new KnowledgeFolder();
        c.setName(f.getName().trim());
        c.setParent(parent.getId());
        c.setVisibility(f.isSearchable() ? 3 : 1);
        c.setSecurity(f.isChangesRequireApproval() ? 0 : parent.getSecurity() & 1);
        if (!f.isInheritSecurityFromParent()) c.setRoleMap(Engine.effectiveRoleMap(parent)); // starts from the parent's access
        c.getRoleMap().setInherit(f.isInheritSecurityFromParent());
        return Engine.create(user, c, ContentConstants.UNIQUE_NONE);
    }

    public void addFoldersToFavorites(Long[] ids) {
        for (Long id : ids) Engine.favorites(user).add(find(id, 1).getId());
    }

    /** A knowledge center (4, 8) is a folder to the favorites too. */
    public void removeFoldersFromFavorites(Long[] ids) {
        for (Long id : ids) Engine.favorites(user).remove(Views.find(user, id, 14, 0, InvalidFolderException::new).getId());
    }

    /** The folder's chain of folders, from the knowledge center's root folder down to the folder itself. */
    public ResultPage getParentFoldersPaging(Long id, int start, int batch, Integer sort, Integer order) {
        List<Content> l = new ArrayList<>();
        for (Content c = find(id, 1); c != null && c.getType() == 2; c = Engine.get(c.getParent())) l.add(0, c);
        return Views.folders(l, start, batch, sort, order);
    }

    public ResultPage getChildFoldersPaging(Long id, int start, int batch, Integer sort, Integer order) {
        return Views.folders(children(find(id, 1).getId(), 2), start, batch, sort, order);
    }

    public ResultPage getChildDocumentsPaging(Long id, int start, int batch, Integer sort, Integer order) {
        return Views.documents(children(find(id, 1).getId(), 1), start, batch, sort, order);
    }

    /** Sort column "n" sorts by name, any other by id; the first argument is not used. */
    public Folder[] getChildFolders(Long id, Object unused, String sortColumn, int start, int length) {
        return (Folder[]) getChildFoldersPaging(id, start, length, "n".equals(sortColumn) ? Folder.SORT_BY_NAME : Folder.SORT_BY_ID, null).getResults();
    }

    public Document[] getChildDocuments(Long id, Object unused, String sortColumn, int start, int length) {
        return (Document[]) getChildDocumentsPaging(id, start, length, "n".equals(sortColumn) ? Document.SORT_BY_NAME : Folder.SORT_BY_ID, null).getResults();
    }

    public ResultPage getFavoriteFoldersPaging(int start, int batch, Integer sort, Integer order) {
        List<Content> l = new ArrayList<>();
        for (Long id : new ArrayList<>(Engine.favorites(user))) {
            Content c = Engine.get(id);
            if (c != null && (c.getType() & 14) != 0 && Views.readable(user, c)) l.add(c);
        }
        return Views.folders(l, start, batch, sort, order);
    }

    /** Readable searchable folders whose name holds the query (any case). */
    public ResultPage findReadableFoldersPaging(String query, int start, int batch, Integer sort, Integer order) {
        List<Content> l = new ArrayList<>();
        for (Content c : Views.all()) {
            if (c.getType() == 2 && c.visibilityContains(2) && Views.readable(user, c)
                    && c.getName().toLowerCase().contains(query == null ? "" : query.trim().toLowerCase())) l.add(c);
        }
        return Views.folders(l, start, batch, sort, order);
    }
}
