/*
 * Backs a folder properties screen and accepts only POST. `prepare` loads the current, localized
 * version of the folder named by the form's folder id and fills the form for the edit page. `main`
 * reloads the folder, saves the name if it changed, and then forwards either to a posted
 * `forwardUrl` that passes `isForwardPath` or to the success mapping. Both methods share the
 * `ContentPropertiesForm`. Each maps `InvalidContentException`, `PrivilegeException` and any other
 * exception to its own `ErrorCode`.
 */
package com.torneno.km.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.ContentPropertiesForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Update the properties of the folder. 
 */

@SupportedHttpMethods(value = SupportedHttpMethods.Method.POST)
public class UpdateFolderPropertiesAction extends BaseUpdateAction {

	private static final Logger LOG = Logger
			.getLogger(UpdateFolderPropertiesAction.class);

	/**
	 * One name serves as the request parameter read in both methods and as the request attribute
	 * that `prepare` sets.
	 */
	private static final String FORWARD_URL = "forwardUrl";

	/**
	 * Returns the "prepare" forward on success. On any failure it returns null, after adding an
	 * error and calling `setReplaceContents` with false.
	 */
	@Override
	public ActionForward prepare(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {

		ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
		ContentService cs = ServiceLocator.getContentService(sc);

		ContentPropertiesForm form = (ContentPropertiesForm) actionForm;
		Long folderId = form.getFolderId();

		String username = sc.getIdentity().getIdentity();

		try {

			Folder folder = (Folder) cs.getVersion(folderId,
					ContentConstants.VERSION_CURRENT);
			cs.localize(folder);
			form.setFolderId(folder.getId());
			form.setContent(folder);

			// `canModify` is true only when this level is exactly 3 and the folder's visibility
			// does not contain 4, so any other level, higher or lower, leaves it false.
			int accessLevel = cs.getAccessLevel(folder.getId(), 2);
			form.setCanModify((accessLevel == 3) && 
					(!folder.visibilityContains(4)));

			form.setName(folder.getName());
			// Stores the id as requested rather than `folder.getId()`. `main` later passes it on
			// as the "id" attribute of its success forward.
			form.setForwardId(folderId);

			// Copies the incoming parameter as is, so a missing parameter becomes a null
			// attribute.
			request.setAttribute(FORWARD_URL, request
					.getParameter(FORWARD_URL));

			return mapping.findForward("prepare");

		} catch (InvalidContentException ice) {
			LOG.debug("The folder with id=" + folderId
					+ " does not exist or has been deleted.");

			addError(request, ErrorCode.VIEW_FOLDER_PROPS_INVALID_FOLDER);

		} catch (PrivilegeException pe) {
			LOG.debug("User "
					+ username
					+ " does not have enough privileges to view the properties of "
					+ " the folder with id=" + folderId);
			addError(request,
					ErrorCode.VIEW_FOLDER_PROPS_INSUFFICIENT_PRIVILEGES);
		} catch (Exception ex) {

			LOG.error(
					"An error occurred while retrieving the properties of the folder with id="
							+ folderId, ex);

			addError(request, ErrorCode.VIEW_FOLDER_PROPS);
		}

		// Reached only after one of the catch blocks has recorded an error.
		Decorators.setReplaceContents(request, false);

		return null;
	}

	/**
	 * Saves the edited name and picks the next page. Only the success paths return early; every
	 * caught exception ends at the "error" forward.
	 */
	@Override
	public ActionForward main(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {

		ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
		ContentService cs = ServiceLocator.getContentService(sc);

		ContentPropertiesForm form = (ContentPropertiesForm) actionForm;
		Long folderId = form.getFolderId();

		String username = sc.getIdentity().getIdentity();

		try {

			Folder folder = (Folder) cs.getVersion(folderId,
					ContentConstants.VERSION_CURRENT);
			cs.localize(folder);

			// A form name equal to the stored one skips the update, so posting the page unchanged
			// writes nothing. A null stored name throws here and lands in the generic catch.
			boolean nameChanged = !folder.getName().equals(form.getName());

			if (nameChanged) {

				
				folder.setName(form.getName());

				// Only the name column is listed, so `updateFields` is asked to write that one
				// field of the loaded folder.
				Integer[] fields = { ContentConstants.COLUMN_NAME };

				cs
						.updateFields(folder, fields,
								ContentConstants.UNIQUE_NONE);
			}

			// Read again from the request rather than from the attribute set in `prepare`. A blank
			// value or one rejected by `isForwardPath` falls through to the success mapping.
			String forwardUrl = request.getParameter(FORWARD_URL);

			if (StringUtils.isNotBlank(forwardUrl) && isForwardPath(forwardUrl)) {
				return new ActionForward(forwardUrl);
			}

			Decorators.setBackgroundTarget(request, "environmentContent");

			request.setAttribute("id", form.getForwardId());

			return mapping.findForward("success");

		} catch (InvalidContentException ice) {
			LOG.debug("The folder with id=" + folderId
					+ " does not exist or has been deleted.");

			addError(request, ErrorCode.VIEW_FOLDER_PROPS_INVALID_FOLDER);

		} catch (PrivilegeException pe) {
			LOG.debug("The user " + username
					+ " does not have enough privileges to update the "
					+ "properties of the folder with id=" + folderId);
			addError(request,
					ErrorCode.VIEW_FOLDER_PROPS_UPDATE_PRIVILEGES);
		} catch (Exception ex) {

			LOG.error(
					"An error occurred while updating the properties of the folder with id="
							+ folderId, ex);

			addError(request, ErrorCode.VIEW_FOLDER_PROPS_UPDATE);
		}

		// Reached only after a catch block has added its error.
		return mapping.findForward("error");
	}

	/**
	 * Checks only the part before the first '?', which must start with "/" and contain no "//",
	 * "/.", backslash or '%'. For example, "/folder/12?x=%" checks "/folder/12" and passes,
	 * "/a/../b" fails on "/.", and "//host/x" fails on "//".
	 */
	static boolean isForwardPath(String url) {
		int query = url.indexOf('?');
		String path = query >= 0 ? url.substring(0, query) : url;
		if (!path.startsWith("/") || path.contains("//") || path.contains("/.")
				|| path.contains("\\") || path.contains("%")) {
			return false;
		}
		// `Locale.ROOT` keeps the upper-casing independent of the server's default locale, so
		// "/web-inf/x" and "/Meta-Inf" are refused the same way on every machine.
		String upper = path.toUpperCase(Locale.ROOT);
		return !upper.startsWith("/WEB-INF") && !upper.startsWith("/META-INF");
	}
}
