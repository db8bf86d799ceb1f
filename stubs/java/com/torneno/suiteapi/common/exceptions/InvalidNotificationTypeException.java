// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidNotificationTypeException extends AppianException {
  public InvalidNotificationTypeException() { }
  public InvalidNotificationTypeException(String message) { super(message); }
}
