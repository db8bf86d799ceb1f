// Stand-in for the platform: the collaboration community service (a community id is its content id).
package com.torneno.suiteapi.collaboration;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

public class CommunityService {
    private final String user;

    public CommunityService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

    public Long getContentIdForCommunityId(Long id) { return Views.find(user, id, 16, 0, InvalidContentException::new).getId(); }

    public Long[] getCommunityIdsForContentIds(Long[] ids) { return Views.check(user, ids, 16, InvalidContentException::new); }
}
