// Stand-in for the platform: data source of the security grid (one row per user or group).
package com.torneno.asi.components.securityManager.grid;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.Key;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.personalization.User;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;

public abstract class SecurityManagerData {
  public abstract Object[] getList(ServiceContext sc, ActionForm form) throws WebComponentException;

  public abstract Object getParent(ServiceContext sc, ActionForm form) throws WebComponentException;

  /** The rows for the role map's actors in the security type's roles (key "4" user, "5" group), by name if sorted. */
  protected MappedSecurityEntry[] getRowData(ContentRoleMap crm, String securityType, boolean sorted) {
    SecurityManagerConfig config = (SecurityManagerConfig) ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class);
    String[] roles = config.getSecurityConfiguration(securityType).getRoleNames();
    Map<Key, MappedSecurityEntry> rows = new LinkedHashMap<Key, MappedSecurityEntry>();
    for (int i = 0; i < roles.length; i++) {
      for (String type : new String[] {"users", "groups"}) {
        for (Object actor : crm.getActorsInRole(roles[i], type)) {
          Key key = new Key(type.equals("users") ? "4" : "5", (String) actor);
          MappedSecurityEntry row = rows.computeIfAbsent(key, k -> new MappedSecurityEntry(k, roles));
          User user = type.equals("users") ? Engine.user(key.getId()) : null;
          row.putDisplayValue("firstName", user == null ? key.getId() : user.getFirstName());
          row.setSortValue(key.getId());
          row.setRoleValue(roles[i], Boolean.TRUE);
          row.addRoleColumn(Long.valueOf(i));
        }
      }
    }
    MappedSecurityEntry[] entries = rows.values().toArray(new MappedSecurityEntry[0]);
    if (sorted) Arrays.sort(entries, Comparator.comparing(MappedSecurityEntry::getSortValue));
    return entries;
  }
}
