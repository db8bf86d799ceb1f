/*
 * Reports the user's remaining storage as a whole-number percentage of the space available to
 * them.
 */
package com.torneno.km;

import com.torneno.content.ExtendedContentService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.portal.NavigationCounter;

/**
 * <p>
 * Navigation Counter implementation that returns the percent of available disk 
 * space that remains.
 *
 */
public class RemainingStoragePercentageCounter implements NavigationCounter {
    private static final int PERCENTAGE = 100;
    
    /**
     * @see com.torneno.suiteapi.portal.NavigationCounter#getCount(com.torneno.services.ServiceContext)
     */
    public Integer getCount(ServiceContext sc) {
        ExtendedContentService ecs = (ExtendedContentService) ServiceLocator.getService(sc, "extended-content-service");
        // The cast to double keeps the fraction; long division would give 0 for any remaining
        // space below the total.
        double pct = ((double)ecs.getUserSpaceRemaining()) / ecs.getUserSpaceAvailable().longValue();
        
        // The int cast truncates, so 333 remaining of 1000 available gives 0.333 and reports 33.
        return new Integer((int)(pct * PERCENTAGE));
    }    
}
