// Stand-in for the platform: collaboration constants.
package com.torneno.ac;

public interface CollaborationConstants {
  int MINIMUM_DOCUMENT_NAME_LENGTH = 1;
}
