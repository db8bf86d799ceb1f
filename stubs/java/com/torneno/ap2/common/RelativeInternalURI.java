// Stand-in for the platform: a URL inside this application (path, decorator, query parameters).
package com.torneno.ap2.common;

import com.torneno.asi.components.common.Decorators;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RelativeInternalURI {
  private final HttpServletRequest request;
  private String path = "/";
  private Decorators.Decorator decorator;
  private final StringBuilder query = new StringBuilder();

  public RelativeInternalURI(HttpServletRequest request, HttpServletResponse response) {
    this.request = request;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setDecorator(Decorators.Decorator decorator) {
    this.decorator = decorator;
  }

  public void addQueryParameter(String name, String value) {
    query.append('&').append(URLEncoder.encode(name, StandardCharsets.UTF_8))
        .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
  }

  /** Context path + path, then the query parameters, the decorator as parameter "decorator". */
  public String toString() {
    String q = (decorator == null ? "" : "&decorator=" + decorator) + query;
    return request.getContextPath() + path + (q.isEmpty() ? "" : "?" + q.substring(1));
  }
}
