// Stand-in for the platform: a community (type 16).
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Folder;

public class Community extends Folder {
  public Community() { setType(16); }
}
