// Stand-in for the platform: looks users up in the engine's user list.
package com.torneno.suiteapi.personalization;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;

public class UserService {
  public UserService(ServiceContext sc) { }

  public User getUser(String username) {
    User u = Engine.user(username);
    if (u == null) throw new InvalidUserException("No user " + username);
    return u;
  }

  /** One entry per name, null where the name is null or unknown. */
  public User[] getUsers(String[] usernames) {
    User[] users = new User[usernames.length];
    for (int i = 0; i < usernames.length; i++) users[i] = Engine.user(usernames[i]);
    return users;
  }
}
