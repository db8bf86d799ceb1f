package com.torneno.km.security;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

// @EXTERNAL
/**
 * 
 * The KMInheritedSecurityData handles the display of security entries for
 * inherited security types within Knowledge Center. When a user tries to access
 * the inherited security for an object, this class takes care of finding the
 * object's parent and retrieving the permissions from it.
 * 
 */
public class KMInheritedSecurityData extends SecurityManagerData {
	private static final Logger LOG = Logger.getLogger(KMInheritedSecurityData.class.toString());

	/**
	 * Retrieves a list of Mapped Security Entries that the user should see
	 * depending on the current security type. In the case of the Inherited Rule
	 * Map, the method retrieves the parent of the content bean and returns its
	 * permissions in table format.
	 * 
	 * @param serviceContext - the servicecontext from the current session of the user.
	 * @param actionForm - the actionform containing up-to-date data about the eventual updates.
	 */
	public Object[] getList(ServiceContext serviceContext, ActionForm actionForm) throws WebComponentException {
		// Starts as null, so a null return means either a root-level parent or a null result from
		// getRowData.
		MappedSecurityEntry[] mses = null;
		Long contentId = null;
		try {
			// Any failure in this block, including a bad cast or a null parent id, reaches the
			// generic handler and comes back as a WebComponentException.
			SecurityManagerForm form = (SecurityManagerForm) actionForm;
			ContentService cs = ServiceLocator.getContentService(serviceContext);
			ContentRoleMap crm = null;
			contentId = form.getObjectId();

			// Find the security type of the object.
			String securityType = form.getSecurityType();

			// Find the parent of the object. Content placed directly under the
			// knowledge root has nothing to inherit, so no entries are returned.
			Long parentId = cs.getVersion(contentId, ContentConstants.VERSION_CURRENT).getParent();
			// A null parent id fails here with a NullPointerException, which the generic handler
			// wraps.
			if (parentId.equals(ContentConstants.KNOWLEDGE_ROOT)) {
				// Callers must handle a null list for root-level content, not an empty array.
				return null;
			}
			// Entries come from the parent's role map, never from this object's own map.
			crm = cs.getRoleMap(parentId, true);
			mses = getRowData(crm, securityType, true);
		} catch (InvalidContentException e) {
			LOG.error("Cannot retrieve security data, invalid content id " + contentId);
			throw new WebComponentException(e.getMessage());
		} catch (PrivilegeException e) {
			LOG.error("Cannot retrieve parent security data, insufficient privileges.");
			throw new WebComponentException(e.getMessage());
		} catch (Exception e) {
			// The cause is kept only in this log entry; the thrown exception carries just the
			// message.
			LOG.error("An error occurred when trying to access the rolemap of the parent "
					+ "of the content with id " + contentId, e);
			throw new WebComponentException(e.getMessage());
		}

		return mses;
	}

	/**
	 * Returns the parent of the security type. When the inherited security is
	 * displayed, no parent is returned.
	 */
	public Object getParent(ServiceContext serviceContext, ActionForm actionForm) throws WebComponentException {
		return null;
	}
}
