// Stand-in for the platform: one security-grid row, an actor and the roles it holds.
package com.torneno.asi.components.securityManager;

import com.torneno.suiteapi.common.LocalObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MappedSecurityEntry {
  private final Key key;
  private final Map<String, Boolean> roleValues = new LinkedHashMap<String, Boolean>();
  private final List<Long> roleColumns = new ArrayList<Long>();
  private final Map<String, String> displayValues = new LinkedHashMap<String, String>();
  private String sortValue;
  private LocalObject people;

  public MappedSecurityEntry(Key key, String[] roleNames) {
    this.key = key;
    for (String role : roleNames) roleValues.put(role, Boolean.FALSE);
  }

  public Key getKey() { return key; }

  /** Role name to whether the actor holds it, in the configuration's role order. */
  public Map<String, Boolean> getRoleValues() { return roleValues; }

  public void setRoleValue(String role, Boolean value) { roleValues.put(role, value); }

  /** Indexes of the role columns the actor holds. */
  public List<Long> getRoleColumns() { return roleColumns; }

  public void addRoleColumn(Long column) { roleColumns.add(column); }

  public Map<String, String> getDisplayValues() { return displayValues; }

  public void putDisplayValue(String name, String value) { displayValues.put(name, value); }

  public String getSortValue() { return sortValue; }

  public void setSortValue(String sortValue) { this.sortValue = sortValue; }

  public LocalObject getPeople() { return people; }

  public void setPeople(LocalObject people) { this.people = people; }
}
