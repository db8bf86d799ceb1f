// Stand-in for the platform: counts product usage events by key.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProductMetricsAggregatedDataCollector {
  private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<String, Integer>();

  private ProductMetricsAggregatedDataCollector() {
  }

  public static void recordData(String key) {
    COUNTS.merge(key, 1, Integer::sum);
  }
}
