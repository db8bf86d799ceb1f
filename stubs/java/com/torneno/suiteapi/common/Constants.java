// Stand-in for the platform: common constants.
package com.torneno.suiteapi.common;

public interface Constants {
  Integer SORT_ORDER_ASCENDING = 0;
  Integer SORT_ORDER_DESCENDING = 1;
}
