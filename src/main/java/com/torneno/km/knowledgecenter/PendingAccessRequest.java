package com.torneno.km.knowledgecenter;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.Key;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ObjectTypeMapping;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserService;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Grid data for the pending access requests of a knowledge center, with one entry per pending
 * user.
 */
public class PendingAccessRequest extends
    SecurityManagerData {

  private static final Logger LOG = Logger.getLogger(PendingAccessRequest.class);
  /** Display value key for the user column. **/
  private static final String FIRST_NAME = "firstName";
  private static final Long FIRST_COLUMN = new Long(0);

  @Override
  public Object[] getList(ServiceContext serviceContext, ActionForm actionForm)
      throws WebComponentException {
    try {
      Map securityEntries = new HashMap();
      SecurityManagerForm form = (SecurityManagerForm) actionForm;
      // Get service context and service to retrieve the list of permissions.
      ContentService cs = ServiceLocator.getContentService(serviceContext);
      // The id the KC to create the Java object to work with.
      Long kcId = form.getObjectId();
      //getting knowledgeCenterAccessSecurity
      String securityType = form.getSecurityType();
      // Reading PendingUsers from the KC
      String[] pendingUsers = cs.getPendingUsers(kcId);
      SecurityManagerConfig configObject = (SecurityManagerConfig) ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class);
      SecurityManagerConfiguration smc = configObject.getSecurityConfiguration(securityType);
      String[] rolesForEntry = smc.getRoleNames();
      // The first configured role marks an entry as pending, so the order of roles in the security
      // configuration matters.
      String pendingRole = rolesForEntry[0];
      // A user who appears twice fills two slots, so userIds has no gaps and lines up with users.
      String[] userIds = new String[pendingUsers.length];
      // Creating the corresponding MappedSecurityEntries objects; "4" is the user entry type.
      for (int j = 0; j < pendingUsers.length; j++) {
        // Entries are keyed by user type "4" and user id, so a repeated pending user reuses one
        // entry instead of making a second one.
        Key currentKey = new Key("4", pendingUsers[j]);
        MappedSecurityEntry currentEntry = (MappedSecurityEntry) securityEntries.get(currentKey);
        if (currentEntry == null) {
          currentEntry = new MappedSecurityEntry(currentKey, rolesForEntry);
          securityEntries.put(currentKey, currentEntry);
        }
        userIds[j] = pendingUsers[j];
        currentEntry.setRoleValue(pendingRole, Boolean.TRUE);
        currentEntry.addRoleColumn(FIRST_COLUMN);
      }
      // Retrieving the users from the userIds.
      UserService us = ServiceLocator.getUserService(serviceContext);
      // The loop below reads the result index for index with userIds.
      User[] users = us.getUsers(userIds);
      // Setting the data required by the JSP page.
      for (int i = 0; i < users.length; i++) {
        // The key must equal the one built in the first loop, using type "4", or the lookup
        // returns null and the next line throws.
        Key key = new Key("4", userIds[i]);
        MappedSecurityEntry entry = (MappedSecurityEntry) securityEntries.get(key);
        // Set the user data.
        entry.putDisplayValue(FIRST_NAME, users[i].getUsername());
        // Rows sort by last name, while the displayed value is the username.
        entry.setSortValue(users[i].getLastName());
        entry.setPeople(new LocalObject(ObjectTypeMapping.TYPE_USER, users[i].getUsername()));
      }
      MappedSecurityEntry[] mse = (MappedSecurityEntry[]) securityEntries.values()
          .toArray(new MappedSecurityEntry[0]);
      return mse;
    } catch (InvalidContentException e) {
      // Invalid content is logged only at debug level; the caller sees the wrapped
      // WebComponentException.
      if (LOG.isDebugEnabled()) {
        LOG.debug("Cannot retrieve security data for Pending Access Requests, invalid content ID.");
      }
      throw new WebComponentException(e.getMessage());
    }
  }

  @Override
  public Object getParent(ServiceContext serviceContext, ActionForm actionForm)
      throws WebComponentException {
    // This grid has no parent object.
    return null;
  }
}
