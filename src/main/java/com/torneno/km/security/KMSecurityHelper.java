package com.torneno.km.security;

import com.torneno.asi.components.securityManager.SecurityHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

// @EXTERNAL
/**
 * 
 * The KMSecurityHelper is a SecurityHelper class that determines specific data
 * necessary to fill out the Security Manager Grid. It uses the ServiceContext
 * built from the servlet request and the ContentId to get the security vector
 * or to find the parent of an object.
 * 
 */
public class KMSecurityHelper implements SecurityHelper {
	private static final Logger LOG = Logger.getLogger(KMSecurityHelper.class.toString());

	// The ServiceContext is declared as a class variable to avoid re-initializing it in every method.
	private ServiceContext sc;

	/**
	 * No extra output is provided; always returns null.
	 */
	public Map getExtraOutputMap(Long id, HttpServletRequest request) {
		return null;
	}

	/**
	 * Gets the ID of the parent of the given content ID within Knowledge Center.
	 */
	public Long getParentId(Long id, HttpServletRequest request) {
		// Must run before the service lookup, because sc is null until the first request is seen.
		initialize(request);
		try {
			ContentService cs = ServiceLocator.getContentService(sc);
			Content content = cs.getVersion(id, ContentConstants.VERSION_CURRENT);
			// Root-level content returns whatever parent id the service reports; no special case
			// is made here.
			return content.getParent();
		} catch (InvalidContentException e) {
			LOG.error("Unable to retrieve security vector for content bean with id " + id, e);
		} catch (PrivilegeException e) {
			LOG.error("Unable to retrieve parent ID, insufficient privileges.", e);
		} catch (InvalidVersionException e) {
			LOG.error("Unable to retrieve parent ID, Invalid Content.", e);
		}
		// Null signals that the lookup failed and the error was logged.
		return null;
	}

	/**
	 * Returns the name of the Parent of the given id from within Knowledge
	 * Center.
	 */
	public String getParentName(Long id, HttpServletRequest request) {
		initialize(request);
		try {
			ContentService cs = ServiceLocator.getContentService(sc);
			Content content = cs.getVersion(id, ContentConstants.VERSION_CURRENT);
			return content.getParentName();
		} catch (InvalidContentException e) {
			LOG.error("Unable to retrieve security vector for content bean with id " + id, e);
		} catch (PrivilegeException e) {
			LOG.error("Unable to retrieve parent ID, insufficient privileges.", e);
		} catch (InvalidVersionException e) {
			LOG.error("Unable to retrieve parent ID, Invalid Content.", e);
		}
		// Null signals failure, so callers cannot tell a failed lookup from a null parent name.
		return null;
	}

	/**
	 * Retrieves the security vector for the given Content ID.
	 * 
	 * @param id - the ID of the Content being used by the grid.
	 * @param request - the servlet request used to create the service context if it has
	 * not been generated already.
	 */
	public int getSecurityVector(Long id, HttpServletRequest request) {
		initialize(request);
		try {
			ContentService cs = ServiceLocator.getContentService(sc);
			// Unlike the data classes, this reads the role map with false as the second argument.
			ContentRoleMap crm = cs.getRoleMap(id, false);
			return crm.getSecurity();
		} catch (InvalidContentException e) {
			LOG.error("Unable to retrieve security vector for content bean with id " + id, e);
		}
		// -1 is the failure value, so callers must check for it before treating the result as a
		// security vector.
		return -1;
	}

	/**
	 * Instantiates the ServiceContext if it has not already been instantiated.
	 */
	private void initialize(HttpServletRequest request) {
		// Lazy setup; the first non-null context is kept for the life of this helper.
		if (sc == null) {
			sc = WebServiceContextFactory.getServiceContext(request);
		}
	}
}
