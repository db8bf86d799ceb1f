// Stand-in for the platform: forum navigation helpers.
package com.torneno.forums.util;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ForumUtils {
  private ForumUtils() {}

  /** The named forward of the mapping with param=value added to its path. */
  public static ActionForward getForward(ActionMapping mapping, String name, String param, String value) {
    ActionForward f = mapping.findForward(name);
    String path = f.getPath();
    ActionForward result = new ActionForward(path + (path.indexOf('?') < 0 ? "?" : "&") + param + "=" + value);
    result.setRedirect(f.getRedirect());
    return result;
  }
}
