// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidDataFormatException extends AppianException {
  public InvalidDataFormatException() { }
  public InvalidDataFormatException(String message) { super(message); }
}
