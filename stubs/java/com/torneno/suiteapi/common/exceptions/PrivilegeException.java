// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class PrivilegeException extends AppianException {
  public PrivilegeException() { }
  public PrivilegeException(String message) { super(message); }
}
