// Stand-in for the platform: a knowledge center's role map as the collaboration API hands it out.
package com.torneno.suiteapi.collaboration;

import com.torneno.suiteapi.content.ContentRoleMap;

public class CollaborationRoleMap extends ContentRoleMap {
}
