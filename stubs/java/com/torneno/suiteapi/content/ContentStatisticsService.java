// Stand-in for the platform: totals over the stored content and the recorded events (document administrators only).
package com.torneno.suiteapi.content;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.knowledge.Document;
import java.util.List;

public class ContentStatisticsService {
    private final String user;

    public ContentStatisticsService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

    /** The active content below the roots. */
    private List<Content> active() {
        if (!Engine.isDocAdmin(user)) throw new PrivilegeException(user + " is not a document administrator");
        List<Content> l = Engine.descendants(ContentConstants.KNOWLEDGE_ROOT);
        l.addAll(Engine.descendants(ContentConstants.COMMUNITY_ROOT));
        l.removeIf(c -> !c.isActive());
        return l;
    }

    public UserStatistics getUserStatistics() {
        active();
        return new UserStatistics(Engine.events());
    }

    /** Active documents, or with versions true every version of them. */
    public Integer getTotalFiles(boolean withVersions) {
        int n = 0;
        for (Content c : active()) if (c instanceof Document) n += withVersions ? ((Document) c).getVersions().size() : 1;
        return n;
    }

    public Integer getTotal(ContentFilter filter) {
        int n = 0;
        for (Content c : active()) if (filter.accepts(c)) n++;
        return n;
    }

    /** Megabytes of every version of the active documents. */
    public Double getContentMegabytesUsed() {
        long bytes = 0;
        for (Content c : active()) if (c instanceof Document) for (Document v : ((Document) c).getVersions()) bytes += v.getSize();
        return bytes / (1024.0 * 1024.0);
    }
}
