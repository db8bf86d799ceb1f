// Stand-in for the platform: a folder, and the base of every container content.
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.Engine;

public class Folder extends Content {
  public Folder() { setType(2); }

  /** Number of active documents below this container. */
  public Integer getFsidCount() {
    int n = 0;
    for (Content c : Engine.descendants(getId())) if (c.isActive() && c.getType() == 1) n++;
    return n;
  }
}
