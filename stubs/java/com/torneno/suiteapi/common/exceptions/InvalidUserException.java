// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidUserException extends AppianException {
  public InvalidUserException() { }
  public InvalidUserException(String message) { super(message); }
}
