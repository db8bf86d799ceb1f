// Stand-in for the platform: a counter shown next to a navigation entry for the signed-in user.
package com.torneno.suiteapi.portal;

import com.torneno.services.ServiceContext;

public interface NavigationCounter {
    Integer getCount(ServiceContext sc);
}
