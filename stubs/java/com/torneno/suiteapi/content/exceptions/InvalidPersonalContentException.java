// Stand-in for the platform: service exception.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidPersonalContentException extends AppianException {
  public InvalidPersonalContentException() { }
  public InvalidPersonalContentException(String message) { super(message); }
}
