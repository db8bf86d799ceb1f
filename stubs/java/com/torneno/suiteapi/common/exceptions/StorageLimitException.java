// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class StorageLimitException extends AppianException {
  public StorageLimitException() { }
  public StorageLimitException(String message) { super(message); }
}
