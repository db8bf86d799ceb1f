// Stand-in for the platform: service exception (a connect ServiceException, which bulk upload lets out).
package com.torneno.suiteapi.common.exceptions;

import com.torneno.asl3.servicefw.connect.ServiceException;

public class InvalidUserException extends ServiceException {
  public InvalidUserException() { }
  public InvalidUserException(String message) { super(message); }
}
