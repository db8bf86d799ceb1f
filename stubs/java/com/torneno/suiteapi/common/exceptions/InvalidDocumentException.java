// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidDocumentException extends AppianException {
  public InvalidDocumentException() { }
  public InvalidDocumentException(String message) { super(message); }
}
