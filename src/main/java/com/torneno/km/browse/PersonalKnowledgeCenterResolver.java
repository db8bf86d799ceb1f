package com.torneno.km.browse;

import com.torneno.services.ServiceContext;

public class PersonalKnowledgeCenterResolver extends ContentDropdownResolver {

  /**
   * Overrides getParent to return a static value for the personal home.
   * Since the child passed in could be 1st level content, a folder or a subfolder,
   * getParent always resolves to the same static value.
   */
  @Override
  public Object getParent(ServiceContext sc, Object child) {
    // Every child maps to the same personal-home value, whatever its depth.
    return "personalhome";
  }
}
