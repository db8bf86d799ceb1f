// Stand-in for the platform: service exception (a connect ServiceException, which bulk upload lets out).
package com.torneno.suiteapi.common.exceptions;

import com.torneno.asl3.servicefw.connect.ServiceException;

public class PrivilegeException extends ServiceException {
  public PrivilegeException() { }
  public PrivilegeException(String message) { super(message); }
}
