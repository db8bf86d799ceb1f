// Stand-in for the platform: service exception.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.exceptions.AppianException;

public class HasChildrenException extends AppianException {
  public HasChildrenException() { }
  public HasChildrenException(String message) { super(message); }
}
