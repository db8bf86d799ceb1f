// Stand-in for the platform: one page of results plus the count of all matching items.
package com.torneno.suiteapi.common;

import java.util.Arrays;
import java.util.List;

public class ResultPage {
  private Object[] results = new Object[0];
  private int availableItems;
  private Object parent;

  public ResultPage() { }

  public ResultPage(Object[] results, int availableItems) {
    this.results = results;
    this.availableItems = availableItems;
  }

  /** all's items from start on (count < 0: every one), in an array of type's type, with the size of all. */
  public static ResultPage of(List<?> all, int start, int count, Object[] type) {
    int from = Math.min(Math.max(start, 0), all.size());
    int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
    return new ResultPage(all.subList(from, to).toArray(type), all.size());
  }

  public Object[] getResults() { return results; }
  public void setResults(Object[] results) { this.results = results; }

  /** Appends; an empty page takes the given array as it is (keeping its element type). */
  public void addResults(Object[] more) {
    if (results.length == 0) {
      results = more;
    } else if (more.length > 0) {
      Object[] all = Arrays.copyOf(results, results.length + more.length, Object[].class);
      System.arraycopy(more, 0, all, results.length, more.length);
      results = all;
    }
  }

  public int getAvailableItems() { return availableItems; }
  public void setAvailableItems(int availableItems) { this.availableItems = availableItems; }
  public void setParent(Object parent) { this.parent = parent; }
}
