// Stand-in for the platform: service exception.
package com.torneno.asl3.servicefw.connect;

import com.torneno.exceptions.AppianException;

public class ServiceException extends AppianException {
  public ServiceException() { }
  public ServiceException(String message) { super(message); }
}
