// Stand-in for the platform: maps grid sort columns to the collaboration services' sort codes.
package com.torneno.ac.asi;

import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.common.Constants;

import java.util.HashMap;
import java.util.Map;

public final class SortColumnMapsCollab {
  /** Property of CollaborationFolder to FolderService sort code. */
  public static final Map<String, Integer> MAP_PROPERTY_COLUMNVALUE_FOLDER = new HashMap<String, Integer>();
  /** Property of CollaborationDocument to DocumentService/FolderService sort code. */
  public static final Map<String, Integer> MAP_PROPERTY_COLUMNVALUE_DOCUMENT = new HashMap<String, Integer>();
  static {
    MAP_PROPERTY_COLUMNVALUE_FOLDER.put("id", Folder.SORT_BY_ID);
    MAP_PROPERTY_COLUMNVALUE_FOLDER.put("name", Folder.SORT_BY_NAME);
    MAP_PROPERTY_COLUMNVALUE_DOCUMENT.put("name", Document.SORT_BY_NAME);
  }

  private SortColumnMapsCollab() {}

  /** The sort code for the sorted column's property of beanClass, or defaultValue if the map has none. */
  public static Integer convertColumnToInt(ColumnSortAttribute sort, Map map, Class beanClass, int defaultValue) {
    Object code = sort == null ? null : map.get(sort.getName());
    return code instanceof Integer ? (Integer) code : Integer.valueOf(defaultValue);
  }

  public static Integer convertAscToInt(boolean ascending) {
    return ascending ? Constants.SORT_ORDER_ASCENDING : Constants.SORT_ORDER_DESCENDING;
  }
}
