// Stand-in for the platform: response helpers.
package com.torneno.asi.components.common;

import com.torneno.ap2.common.RelativeInternalURI;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ResponseUtils {
  private ResponseUtils() {
  }

  public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, RelativeInternalURI url)
      throws IOException {
    response.sendRedirect(response.encodeRedirectURL(url.toString()));
  }
}
