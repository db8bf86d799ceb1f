// Stand-in for the platform: service exception.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianException;

public class InvalidKnowledgeCenterException extends AppianException {
  public InvalidKnowledgeCenterException() { }
  public InvalidKnowledgeCenterException(String message) { super(message); }
}
