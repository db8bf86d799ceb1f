// Stand-in for the platform: content constants (root ids, versions, columns, uniqueness modes).
package com.torneno.suiteapi.content;

public interface ContentConstants {
  Long KNOWLEDGE_ROOT = 1L;
  Long COMMUNITY_ROOT = 2L;
  Integer VERSION_CURRENT = -1;
  Integer UNIQUE_NONE = 0;
  Integer UNIQUE_FOR_PARENT = 1;
  Integer COLUMN_NAME = 1;
  Integer COLUMN_DESCRIPTION = 2;
  Integer COLUMN_CREATOR = 3;
  Integer COLUMN_VISIBILITY = 4;
  Integer COLUMN_SECURITY = 5;
  /** Knowledge center approval settings (access approval; change approval is security bit 1). */
  Integer COLUMN_CHANGES_REQUIRE_APPROVAL = 6;
}
