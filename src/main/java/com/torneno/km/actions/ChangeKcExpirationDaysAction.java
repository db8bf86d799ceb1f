/*
 * Shows and changes the number of days after which a knowledge center's content expires, only on
 * POST. Prepare reads the current version of the knowledge center and fills the form with its id,
 * name and expiration days. Validate accepts a duration from 0 to 9999. Main applies it to the
 * knowledge center and all its children and versions. Any failure adds an error code and goes to
 * the error forward.
 */
package com.torneno.km.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.ServletScopesKeys;
import com.torneno.km.forms.FileExpirationsForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class handles the actions when changing the expiration days of a KC. 
 * 
 *
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class ChangeKcExpirationDaysAction extends BaseUpdateAction {
	
	/**
	 * This is the form property that duration errors are attached to, so they show beside that
	 * field.
	 */
	private static final String DURATION_PROPERTY_NAME = "expirationDuration";
	
	private static final Logger LOG = Logger.getLogger(ChangeKcExpirationDaysAction.class);
    /**
     * The range check below is inclusive at both ends: 0 and 9999 pass, while -1 and 10000 fail.
     */
    private static final int EXPIRATION_DAYS_MIN = 0;
    private static final int EXPIRATION_DAYS_MAX = 9999;

    /**
     * Message key for a missing duration; ERROR_DURATION_RANGE is the key for one outside the
     * bounds.
     */
    private static final String ERROR_EMPTY_DURATION = "error.kcExpiration.duration";
    private static final String ERROR_DURATION_RANGE = "error.kcExpiration.durationRange";
	
    public ActionForward prepare(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {    	 
    	ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        ContentService cs = ServiceLocator.getContentService(sc);
        
        FileExpirationsForm form = (FileExpirationsForm) actionForm;
        Long id = form.getKcId();
        
        try {
        	// If the current version is not a KnowledgeCenter, the cast throws and the generic
        	// catch reports a general error.
        	KnowledgeCenter kc = (KnowledgeCenter) cs.getVersion(id, ContentConstants.VERSION_CURRENT);
        	
        	//Setting the KC id and name
        	form.setKcId(id);
        	form.setKcName(kc.getName());

        	//Retrieving the expiration duration (in days)
        	form.setExpirationDuration(kc.getExpirationDays());
        	
        	// Only a successful read reaches the prepare page; each catch falls through to the
        	// error forward.
        	return mapping.findForward("prepare");
        } catch (InvalidContentException e) {
        	LOG.debug("The KC does not exist. Retrieving the expiration duration is not possible.");
        	// Each failure adds its own error code, so the error page can tell a missing knowledge
        	// center from missing privileges.
        	addError(request, ErrorCode.CHANGE_KC_EXP_DAYS_INVALID_KC);
        } catch (PrivilegeException e) {
        	LOG.debug("User does not have sufficient privileges to view the expiration duration of this KC.");
        	addError(request, ErrorCode.CHANGE_KC_EXP_DAYS_INSUFFICIENT_PRIVILEGES);
        } catch (Exception e) {
        	LOG.error("An error occurred while retrieving the expiration days for the KC with id=" + id);
        	addError(request, ErrorCode.CHANGE_KC_EXP_DAYS);
        }
        
        return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
    	
    }
 
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
		ContentService cs = ServiceLocator.getContentService(sc);
		
		FileExpirationsForm form = (FileExpirationsForm) actionForm;
		Long kcId = form.getKcId();
		// The username is only used in the privilege log message.
		String username = sc.getIdentity().getIdentity();
		
		try {
			// Retrieve the expiration duration
			Integer expDuration = form.getExpirationDuration();
			
			// Update the expiration days for the KC and its children (folders and documents)
	    	cs.updateAllChildrenAndVersionsExpiration(kcId, expDuration);
	    	
	        // The id attribute set next is what the success forward reads to show the knowledge
	        // center.
	        Decorators.setBackgroundTarget(request, "environmentContent");
	        request.setAttribute("id", form.getKcId());
	        return mapping.findForward("success");
        } catch (InvalidContentException e) {
        	LOG.debug("The KC with id=" + kcId + " does not exist or has been deleted");
        	addError(request, ErrorCode.CHANGE_KC_EXP_DAYS_INVALID_KC);
        } catch (PrivilegeException e) {
        	LOG.debug("The user " + username + " does not have sufficient privileges to change the " +
                      "expiration days of the KC [id=" + kcId + "] or one of its children.");
        	addError(request, ErrorCode.CHANGE_KC_EXP_DAYS_UPDATE_PRIVILEGES);
        } catch (Exception e) {
        	// Only this branch logs the exception itself; the expected failures are logged at
        	// debug level with a message.
        	LOG.error("An error occurred while updating the expiration days for the KC with id=" + kcId, e);
        	addError(request, ErrorCode.CHANGE_KC_EXP_DAYS_UPDATE);
        }
        
        return mapping.findForward(ServletScopesKeys.KEY_FORWARD_ERROR);
    }
    

    /**
     * Unlike BulkUploadAction, a cancelled request is not exempted, so a duration is always
     * required.
     */
    protected ActionErrors validate(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, String currentStep) {
        ActionErrors errors = new ActionErrors();
        
        FileExpirationsForm form = (FileExpirationsForm) actionForm;
        
        // Returning here keeps the unboxing below from ever seeing null, which would throw.
        if (form.getExpirationDuration() == null) {
        	LOG.debug("The number of expiration days was empty.");
            errors.add(DURATION_PROPERTY_NAME, new ActionError(ERROR_EMPTY_DURATION));
            return errors;
        }
        
        int expirationDays = form.getExpirationDuration();
        if (expirationDays < EXPIRATION_DAYS_MIN || expirationDays > EXPIRATION_DAYS_MAX) {
        	LOG.debug("The expiration duration must be between " + EXPIRATION_DAYS_MIN + " and " + EXPIRATION_DAYS_MAX + "days.");
            // The two bounds are passed as message arguments so the error text can show the
            // allowed range.
            errors.add(DURATION_PROPERTY_NAME, new ActionError(ERROR_DURATION_RANGE, new Integer[]{EXPIRATION_DAYS_MIN, EXPIRATION_DAYS_MAX}));
        }
        
        return errors;
    }
    
}
