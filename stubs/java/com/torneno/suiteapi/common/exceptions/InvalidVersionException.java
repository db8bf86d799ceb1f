// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidVersionException extends AppianException {
  public InvalidVersionException() { }
  public InvalidVersionException(String message) { super(message); }
}
