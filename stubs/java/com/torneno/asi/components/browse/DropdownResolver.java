// Stand-in for the platform: resolves an object and its parents for the browse dropdown.
package com.torneno.asi.components.browse;

import com.torneno.services.ServiceContext;

public interface DropdownResolver {
  Object getObject(ServiceContext sc, String id);

  /** The parent of the object, or null at the top. */
  Object getParent(ServiceContext sc, Object object);
}
