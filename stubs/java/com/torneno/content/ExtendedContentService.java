// Stand-in for the platform: the signed-in user's storage quota (bytes), from the stored document sizes.
package com.torneno.content;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;

public class ExtendedContentService {
    private final String user;

    public ExtendedContentService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

    public Long getUserSpaceAvailable() { return Engine.spaceAvailable(user); }

    /** Quota less the bytes of every version of the user's active documents; never below 0. */
    public Long getUserSpaceRemaining() { return Math.max(0, Engine.spaceAvailable(user) - Engine.spaceUsed(user)); }
}
