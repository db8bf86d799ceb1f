// Stand-in for the platform: one page of results plus the count of all matching items.
package com.torneno.suiteapi.common;

import java.util.Arrays;

public class ResultPage {
  private Object[] results = new Object[0];
  private int availableItems;
  private Object parent;

  public ResultPage() { }

  public ResultPage(Object[] results, int availableItems) {
    this.results = results;
    this.availableItems = availableItems;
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
  public Object getParent() { return parent; }
  public void setParent(Object parent) { this.parent = parent; }
}
