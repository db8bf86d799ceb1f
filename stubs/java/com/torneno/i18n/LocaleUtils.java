// Stand-in for the platform: the current user's locale (the one Struts keeps in the session).
package com.torneno.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

public final class LocaleUtils {
  private LocaleUtils() {
  }

  public static Locale getCurrentLocale(HttpServletRequest request) {
    Locale locale = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);
    return locale != null ? locale : request.getLocale();
  }

  public static Locale getCurrentLocale(HttpSession session) {
    Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
    return locale != null ? locale : Locale.getDefault();
  }
}
