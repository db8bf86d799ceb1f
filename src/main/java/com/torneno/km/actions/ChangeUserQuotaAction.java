/*
 * Lets a content administrator set another user's storage quota. validate checks the submitted
 * user name and a megabyte amount. main first confirms that the session belongs to a content
 * administrator, then converts the amount to bytes and hands it to the content service. The
 * outcome is reported through a request message or an error code, followed by a "success" or
 * "error" forward.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.km.forms.AdministrationForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Changes the space quota of the specified user.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class ChangeUserQuotaAction extends BaseUpdateAction {

  private static final Logger LOG = Logger.getLogger(ChangeUserQuotaAction.class);
  /**
   * Inclusive bounds in megabytes that validate checks: 0 and 2047 pass, while -1 and 2048 are
   * rejected. They also fill the two placeholders of the range error message.
   */
  private static final long QUOTA_MIN = 0L;
  private static final long QUOTA_MAX = 2047L;
  /**
   * Bytes per megabyte (1024 * 1024), so the largest accepted quota of 2047 becomes 2146435072
   * bytes.
   */
  private static final long MEGABYTE = 1048576L;

  private static final String SUCCESS_QUOTA_UPDATED = "success.quota.updated";
  private static final String ERROR_QUOTA_RANGE = "error.quota.range";
  private static final String ERROR_QUOTA_USERNAME = "error.quota.username";

  public ActionForward main(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, HttpServletResponse response) {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);

    // Read before the try block so the privilege-failure log can name the acting user.
    String actionUsername = sc.getIdentity().getIdentity();
    AdministrationForm form = (AdministrationForm) actionForm;
    String username = form.getUserNameQuota();
    Long newQuota = form.getQuota();

    try {
      // The admin check runs before any service lookup, so a non-admin never reaches
      // setUserSpaceAvailable.
      if(!ContentActionUtils.isContentAdmin(request.getSession())) {
        throw new PrivilegeException("User is not a Document Admin");
      }

      ContentService cs = ServiceLocator.getContentService(sc);
      // Converts megabytes to bytes, so 10 becomes 10485760. A null quota makes longValue throw,
      // which lands in the generic catch and reports UPDATE_QUOTA.
      Long userNewQuota = new Long(newQuota.longValue() * MEGABYTE);

      cs.setUserSpaceAvailable(username, userNewQuota);
      addMessage(request, new ActionMessage(SUCCESS_QUOTA_UPDATED));
      return mapping.findForward("success");
    }
    catch(PrivilegeException e) {
      LOG.error("The user " + actionUsername + " cannot change the quota because it is not an "
        + "administrator");
      addError(request, ErrorCode.UPDATE_QUOTA_INSUFFICIENT_PRIVILEGES);
    }
    catch(Exception e) {
      LOG.error("An error occurred while changing the quota for " + username, e);
      addError(request, ErrorCode.UPDATE_QUOTA);
    }

    return mapping.findForward("error");
  }

  protected ActionErrors validate(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, String currentStep) {

    ActionErrors errors = new ActionErrors();
    AdministrationForm form = (AdministrationForm) actionForm;
    String username = form.getUserNameQuota();
    Long newQuota = form.getQuota();

    // The two checks are independent, so a blank name and an out-of-range quota are both reported,
    // each keyed by its form property. isBlank treats null, empty and whitespace-only names alike.
    if(StringUtils.isBlank(username)) {
      errors.add("userNameQuota", new ActionError(ERROR_QUOTA_USERNAME));
    }
    // A missing quota is reported with the same range message as an out-of-range one.
    if(newQuota == null || newQuota < QUOTA_MIN || newQuota > QUOTA_MAX) {
      errors.add("quota", new ActionError(ERROR_QUOTA_RANGE, new Long[]{new Long(QUOTA_MIN), new Long(QUOTA_MAX)}));
    }

    return errors;
  }
}
