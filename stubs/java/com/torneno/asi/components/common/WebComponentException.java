// Stand-in for the platform: a failure inside a web component (grid, tree, security manager data).
package com.torneno.asi.components.common;

public class WebComponentException extends RuntimeException {
  public WebComponentException(String message) {
    super(message);
  }
}
