// Stand-in for the platform: service exception.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.exceptions.AppianException;

public class InsufficientNameUniquenessException extends AppianException {
  public InsufficientNameUniquenessException() { }
  public InsufficientNameUniquenessException(String message) { super(message); }
}
