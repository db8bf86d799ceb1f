// Stand-in for the platform: content name rules.
package com.torneno.content.util;

public final class ContentUtils {
  private static final String FORBIDDEN = "\\/:*?\"<>|";

  private ContentUtils() {
  }

  /** A name is valid when it is not blank and has none of \ / : * ? " < > | nor control characters. */
  public static boolean isContentNameValid(String name) {
    if (name == null || name.trim().isEmpty()) return false;
    for (char c : name.toCharArray()) {
      if (c < 0x20 || FORBIDDEN.indexOf(c) >= 0) return false;
    }
    return true;
  }
}
