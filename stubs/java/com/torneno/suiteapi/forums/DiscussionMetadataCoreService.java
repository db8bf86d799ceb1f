// Stand-in for the platform: keeps the discussion forums (forum ids are their own id space).
package com.torneno.suiteapi.forums;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import java.util.Map;
import java.util.TreeMap;

public class DiscussionMetadataCoreService {
    private static final Map<Long, Forum> FORUMS = new TreeMap<>();
    private final ServiceContext sc;

    public DiscussionMetadataCoreService(ServiceContext sc) { this.sc = sc; }

    public Long createForum(Forum f) {
        synchronized (FORUMS) {
            Long id = (long) FORUMS.size() + 1;
            f.setId(id);
            if (f.getCreator() == null) f.setCreator(sc.getIdentity().getIdentity());
            if (f.getDateCreated() == null) f.setDateCreated(Engine.now());
            FORUMS.put(id, f);
            return id;
        }
    }

    /** The forum with this id, or null; read by the forum page. */
    public Forum getForum(Long id) {
        synchronized (FORUMS) { return FORUMS.get(id); }
    }
}
