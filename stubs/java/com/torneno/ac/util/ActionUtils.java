// Stand-in for the platform: name checks for collaboration actions.
package com.torneno.ac.util;

public final class ActionUtils {
  private ActionUtils() {}

  /** A name is valid when it is not blank and holds none of the characters a file name cannot. */
  public static boolean isValidName(String name) {
    return name != null && name.trim().length() > 0 && !name.matches(".*[\\\\/:*?\"<>|].*");
  }
}
