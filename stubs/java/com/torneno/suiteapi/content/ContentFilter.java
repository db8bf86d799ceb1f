// Stand-in for the platform: filters content by a mask of types (1,2,4,8,16; 255 any).
package com.torneno.suiteapi.content;

public class ContentFilter {
  private final int typeMask;

  public ContentFilter(int typeMask) { this.typeMask = typeMask; }

  public boolean accepts(Content c) { return (c.getType() & typeMask) != 0; }
}
