// Stand-in for the platform: collaboration display constants.
package com.torneno.ac;

public interface Constants {
  String COLLAB_ABBRV = "KC";
}
