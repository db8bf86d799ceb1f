// Stand-in for the platform: a user of the stand-in user list (stubs/resources/users.properties).
package com.torneno.suiteapi.personalization;

import java.io.Serializable;

public class User implements Serializable {
  private final String username, firstName, lastName;
  private final String[] groups;
  private final boolean docAdmin;

  public User(String username, String firstName, String lastName, String[] groups, boolean docAdmin) {
    this.username = username;
    this.firstName = firstName;
    this.lastName = lastName;
    this.groups = groups;
    this.docAdmin = docAdmin;
  }

  public String getUsername() { return username; }
  public String getFirstName() { return firstName; }
  public String getLastName() { return lastName; }
  public String[] getGroups() { return groups.clone(); }
  /** Document administrator: access level 3 on all content. */
  public boolean isDocAdmin() { return docAdmin; }
}
