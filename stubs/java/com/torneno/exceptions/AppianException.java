// Stand-in for the platform: base class of every service exception.
package com.torneno.exceptions;

public class AppianException extends RuntimeException {
  public AppianException() { }
  public AppianException(String message) { super(message); }
}
