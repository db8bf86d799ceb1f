// Stand-in for the platform: content-specific lookups the security page needs.
package com.torneno.asi.components.securityManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SecurityHelper {
  Map getExtraOutputMap(Long id, HttpServletRequest request);

  Long getParentId(Long id, HttpServletRequest request);

  String getParentName(Long id, HttpServletRequest request);

  /** The object's security bits, -1 when unknown. */
  int getSecurityVector(Long id, HttpServletRequest request);
}
