// Stand-in for the platform: name checks for collaboration actions.
package com.torneno.ac.util;

import com.torneno.content.util.ContentUtils;

public final class ActionUtils {
  private ActionUtils() {}

  /** The content name rule. */
  public static boolean isValidName(String name) {
    return ContentUtils.isContentNameValid(name);
  }
}
