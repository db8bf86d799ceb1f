package com.torneno.km.security;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

// @EXTERNAL
/**
 * 
 * The KMNativeSecurityData handles the display of security data for the native
 * security type. When the SecurityManagerData retrieves details about a role
 * map for a given security type, by default it grabs it based on the current
 * ContentId.
 * 
 */
public class KMNativeSecurityData extends SecurityManagerData {
	private static final Logger LOG = Logger.getLogger(KMNativeSecurityData.class.toString());

	/**
	 * Returns a list of rule maps based on the security type of the content
	 * ID. It grabs the content ID from the form.
	 * 
	 * @param serviceContext - the servicecontext that represents the session of the current user.
	 * @param actionForm - the action form that contains the information of the current HTTP request.
	 */
	public Object[] getList(ServiceContext serviceContext, ActionForm actionForm) throws WebComponentException {
		// Starts empty, so invalid content yields an empty array rather than null or an exception.
		MappedSecurityEntry[] mses = new MappedSecurityEntry[0];
		SecurityManagerForm form = (SecurityManagerForm) actionForm;
		ContentService cs = ServiceLocator.getContentService(serviceContext);
		Long contentId = form.getObjectId();
		ContentRoleMap crm = null;
		try {
			// Only InvalidContentException is handled here; other runtime failures reach the
			// caller.
			crm = cs.getRoleMap(contentId, true);
			mses = getRowData(crm, form.getSecurityType(), true);
		} catch (InvalidContentException e) {
			// Logged and swallowed, so the grid shows no rows instead of an error page.
			LOG.error("Cannot retrieve the rolemap for content with id " + contentId);
		}

		return mses;
	}

	/**
	 * Returns the parent of the security type. By default, a native security is
	 * the top-most in the Security Manager hierarchy and, as such, does not
	 * have a parent.
	 */
	public Object getParent(ServiceContext serviceContext, ActionForm actionForm) throws WebComponentException {
		return null;
	}
}
