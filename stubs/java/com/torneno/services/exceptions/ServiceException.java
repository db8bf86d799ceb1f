// Stand-in for the platform: service exception.
package com.torneno.services.exceptions;

import com.torneno.exceptions.AppianException;

public class ServiceException extends AppianException {
  public ServiceException() { }
  public ServiceException(String message) { super(message); }
}
