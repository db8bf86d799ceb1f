// Stand-in for the platform: service exception.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidContentException extends AppianException {
  public InvalidContentException() { }
  public InvalidContentException(String message) { super(message); }
}
