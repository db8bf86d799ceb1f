// Stand-in for the platform: how the page around a response is drawn.
package com.torneno.asi.components.common;

import javax.servlet.http.HttpServletRequest;

/** Kept as request attributes "decorator", "backgroundTarget" and "replaceContents". */
public final class Decorators {
  public enum Decorator { NONE, FRAMESET }

  private Decorators() {
  }

  public static void setDecorator(HttpServletRequest request, Decorator decorator) {
    request.setAttribute("decorator", decorator);
  }

  /** The named frame/area the page refreshes after the response. */
  public static void setBackgroundTarget(HttpServletRequest request, String target) {
    request.setAttribute("backgroundTarget", target);
  }

  public static void setReplaceContents(HttpServletRequest request, boolean replace) {
    request.setAttribute("replaceContents", replace);
  }

  public static void resetDecoratorAndTarget(HttpServletRequest request, boolean replaceContents) {
    request.removeAttribute("decorator");
    request.removeAttribute("backgroundTarget");
    setReplaceContents(request, replaceContents);
  }
}
