// Stand-in for the platform: shared look-ups, bean conversions and paging of the collaboration services.
package com.torneno.suiteapi.collaboration;

import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.*;
import java.util.function.Function;

final class Views {
    private Views() { }

    /** Active content of a type in the mask (else the given Invalid… exception), seen at the level (else PrivilegeException). */
    static Content find(String user, Long id, int mask, int level, Function<String, RuntimeException> invalid) {
        Content c = Engine.get(id);
        if (c == null || !c.isActive() || (c.getType() & mask) == 0) throw invalid.apply("No content " + id + " of type mask " + mask);
        if (Engine.accessLevel(user, id) < level) throw new PrivilegeException(user + " needs access level " + level + " on " + id);
        return c;
    }

    /** Checks each id (null array passes through) and hands the same ids back. */
    static Long[] check(String user, Long[] ids, int mask, Function<String, RuntimeException> invalid) {
        if (ids == null) return null;
        for (Long id : ids) find(user, id, mask, 0, invalid);
        return ids.clone();
    }

    /** Every content item below the two roots. */
    static List<Content> all() {
        List<Content> l = Engine.descendants(ContentConstants.KNOWLEDGE_ROOT);
        l.addAll(Engine.descendants(ContentConstants.COMMUNITY_ROOT));
        return l;
    }

    static boolean readable(String user, Content c) { return c.isActive() && Engine.accessLevel(user, c.getId()) >= 1; }

    static Folder folder(Content c) {
        Folder f = new Folder();
        Content p = Engine.get(c.getParent());
        KnowledgeCenter kc = Engine.knowledgeCenterOf(c);
        f.setId(c.getId());
        f.setName(c.getName());
        f.setCreator(c.getCreator());
        f.setForum(c.getForum());
        f.setParentFolderId(p != null && p.getType() == 2 ? p.getId() : null);
        f.setKnowledgeCenterId(kc == null ? null : kc.getId());
        f.setKnowledgeCenterName(kc == null ? null : kc.getName());
        f.setSearchable(c.visibilityContains(2));
        f.setInheritSecurityFromParent(c.isInheritSecurity());
        f.setChangesRequireApproval((c.getSecurity() & 1) == 0);
        return f;
    }

    /** The bean of document d at version v (v is d's current version or one of its snapshots). */
    static Document document(com.torneno.suiteapi.knowledge.Document d, com.torneno.suiteapi.knowledge.Document v) {
        Document b = new Document();
        b.setId(d.getId());
        b.setFolderId(d.getParent());
        b.setForum(d.getForum());
        b.setLockedByUsername(d.getLockedBy());
        b.setName(v.getName());
        b.setDescription(v.getDescription());
        b.setExtension(v.getExtension());
        b.setSize(v.getSize());
        b.setVersionId(v.getVersionId());
        b.setInternalFilename(v.getInternalFilename());
        b.setLastUserToModify(v.getCreator());
        b.setApproved(v.getState() != null && v.getState() == 255);
        // no expiration: never expires
        b.setExpirationDate(v.getExpirationTimestamp() == null ? new Timestamp(Long.MAX_VALUE) : v.getExpirationTimestamp());
        return b;
    }

    static Document current(com.torneno.suiteapi.knowledge.Document d) {
        List<com.torneno.suiteapi.knowledge.Document> vs = d.getVersions();
        return document(d, vs.isEmpty() ? d : vs.get(vs.size() - 1));
    }

    /** Sorted by name (code 1) or else by id, in the order given, paged (batch < 0: all), as an array of the type. */
    @SuppressWarnings("unchecked")
    static <T> ResultPage page(List<T> l, Function<T, Object> id, Function<T, String> name, int start, int batch,
            Integer sort, Integer order, Class<T> type) {
        Comparator<T> byId = Comparator.comparing(t -> ((Number) id.apply(t)).longValue());
        Comparator<T> cmp = Integer.valueOf(1).equals(sort)
                ? Comparator.comparing((T t) -> String.valueOf(name.apply(t)), String.CASE_INSENSITIVE_ORDER).thenComparing(byId) : byId;
        l = new ArrayList<>(l);
        l.sort(Constants.SORT_ORDER_DESCENDING.equals(order) ? cmp.reversed() : cmp);
        return ResultPage.of(l, start, batch, (T[]) Array.newInstance(type, 0));
    }

    static ResultPage folders(List<Content> l, int start, int batch, Integer sort, Integer order) {
        List<Folder> fs = new ArrayList<>();
        for (Content c : l) fs.add(folder(c));
        return page(fs, Folder::getId, Folder::getName, start, batch, sort, order, Folder.class);
    }

    static ResultPage documents(List<Content> l, int start, int batch, Integer sort, Integer order) {
        List<Document> ds = new ArrayList<>();
        for (Content c : l) ds.add(current((com.torneno.suiteapi.knowledge.Document) c));
        return page(ds, Document::getId, Document::getName, start, batch, sort, order, Document.class);
    }
}
