// Stand-in for the platform: the collaboration knowledge center service (a knowledge center id is its content id).
package com.torneno.suiteapi.collaboration;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.PersonalKnowledgeCenter;
import com.torneno.suiteapi.personalization.User;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeCenterService {
    private final ServiceContext sc;
    private final String user;

    public KnowledgeCenterService(ServiceContext sc) { this.sc = sc; user = sc.getIdentity().getIdentity(); }

    private Content find(Long id, int level) { return Views.find(user, id, 12, level, InvalidKnowledgeCenterException::new); }

    public Long getContentIdForKnowledgeCenterId(Long id) { return find(id, 0).getId(); }
    public Long getKnowledgeCenterIdForContentId(Long id) { return find(id, 0).getId(); }
    public Long[] getContentIdsForKnowledgeCenterIds(Long[] ids) { return Views.check(user, ids, 12, InvalidKnowledgeCenterException::new); }
    public Long[] getKnowledgeCenterIdsForContentIds(Long[] ids) { return Views.check(user, ids, 12, InvalidKnowledgeCenterException::new); }

    /** Entering the knowledge center: records an "enter" event. */
    public KnowledgeCenter getKnowledgeCenter(Long id) {
        com.torneno.suiteapi.knowledge.KnowledgeCenter c = (com.torneno.suiteapi.knowledge.KnowledgeCenter) find(id, 1);
        Engine.record("enter", user, c.getId());
        KnowledgeCenter kc = new KnowledgeCenter();
        kc.setId(c.getId());
        kc.setName(c.getName());
        kc.setDescription(c.getDescription());
        kc.setCreator(c.getCreator());
        kc.setIsSearchable(c.isSearchable());
        return kc;
    }

    /** The knowledge center's own role map; reading and storing it is an administrator's call. */
    public CollaborationRoleMap getRoleMapForKnowledgeCenter(Long id) {
        CollaborationRoleMap m = new CollaborationRoleMap();
        m.addAll(new ContentService(sc).getRoleMap(find(id, 3).getId(), false));
        m.setInherit(Engine.get(id).isInheritSecurity());
        return m;
    }

    public void setRoleMapForKnowledgeCenter(Long id, CollaborationRoleMap m) {
        new ContentService(sc).setRoleMap(find(id, 3).getId(), m, true);
    }

    /** Creates the user's personal knowledge center under the knowledge root, unless he has one. */
    public void createPrivateKnowledgeCenter() {
        for (Content c : Engine.children(ContentConstants.KNOWLEDGE_ROOT)) if (c.getType() == 4 && user.equals(c.getCreator())) return;
        User u = Engine.user(user);
        PersonalKnowledgeCenter kc = new PersonalKnowledgeCenter();
        kc.setName(u == null ? user : u.getFirstName() + " " + u.getLastName());
        kc.setParent(ContentConstants.KNOWLEDGE_ROOT);
        kc.addSecurity(1);
        Engine.create(user, kc, ContentConstants.UNIQUE_NONE);
    }

    public ResultPage getRootFoldersPaging(Long id, int start, int batch, Integer sort, Integer order) {
        List<Content> l = new ArrayList<>();
        for (Content c : Engine.children(find(id, 1).getId())) if (c.getType() == 2 && Views.readable(user, c)) l.add(c);
        return Views.folders(l, start, batch, sort, order);
    }

    /** Sort column "n" sorts by name, any other by id; the first argument is not used. */
    public Folder[] getRootFolders(Long id, Object unused, String sortColumn, int start, int length) {
        return (Folder[]) getRootFoldersPaging(id, start, length, "n".equals(sortColumn) ? Folder.SORT_BY_NAME : Folder.SORT_BY_ID, null).getResults();
    }
}
