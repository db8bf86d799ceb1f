// Stand-in for the platform: the grid column a page is sorted by.
package com.torneno.asi.components.grid;

public class ColumnSortAttribute {
  private final String name;

  public ColumnSortAttribute(String name) { this.name = name; }

  /** Property name of the sorted column, e.g. "name". */
  public String getName() { return name; }
}
