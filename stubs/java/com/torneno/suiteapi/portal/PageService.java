// Stand-in for the platform: keeps each user's contributions for their portal page.
package com.torneno.suiteapi.portal;

import com.torneno.services.ServiceContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageService {
    private static final Map<String, List<Contribution>> CONTRIBUTIONS = new HashMap<>();
    private final String user;

    public PageService(ServiceContext sc) { this.user = sc.getIdentity().getIdentity(); }

    public void addContribution(Contribution c) {
        synchronized (CONTRIBUTIONS) { CONTRIBUTIONS.computeIfAbsent(user, u -> new ArrayList<>()).add(c); }
    }

    /** The signed-in user's contributions, oldest first. */
    public List<Contribution> getContributions() {
        synchronized (CONTRIBUTIONS) { return new ArrayList<>(CONTRIBUTIONS.getOrDefault(user, new ArrayList<>())); }
    }
}
