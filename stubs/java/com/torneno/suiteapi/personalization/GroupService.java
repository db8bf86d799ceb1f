// Stand-in for the platform: group service (the module only hands it on).
package com.torneno.suiteapi.personalization;

import com.torneno.services.ServiceContext;

public class GroupService {
  public GroupService(ServiceContext sc) { }
}
