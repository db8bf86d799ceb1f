// Stand-in for the platform: object type codes.
package com.torneno.suiteapi.common;

public interface ObjectTypeMapping {
  Integer TYPE_DOCUMENT = 1;
  Integer TYPE_FOLDER = 2;
  Integer TYPE_USER = 4;
}
