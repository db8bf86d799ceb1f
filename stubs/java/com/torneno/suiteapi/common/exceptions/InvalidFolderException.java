// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidFolderException extends AppianException {
  public InvalidFolderException() { }
  public InvalidFolderException(String message) { super(message); }
}
