package com.torneno.km;

import com.torneno.content.ExtendedContentService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.portal.NavigationCounter;

/**
 * RemainingStorageQuotaCounter
 * 
 * This counter displays the remaining amount of disk space, in megabytes, 
 * that the logged-in user has.
 *
 */
public class RemainingStorageQuotaCounter implements NavigationCounter {
    /**
     * Kept as a double so the division below is floating point.
     */
    private static final double MEGABYTE_IN_BYTES = 1024 * 1024;

    /**
     * Returns the number of megabytes remaining for this user.
     * 
     * @param sc
     */
    public Integer getCount(ServiceContext sc) {
        ExtendedContentService ecs = (ExtendedContentService) ServiceLocator.getService(sc, "extended-content-service");
        // Floor rounds partial megabytes down, e.g. 3,670,016 bytes is 3.5 MB and counts as 3.
        return (int) Math.floor(ecs.getUserSpaceRemaining().longValue() / MEGABYTE_IN_BYTES); 
    }
}
