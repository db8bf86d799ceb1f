/*
 * Clears the expiration of the contents selected in a form, in one content-service call. On
 * success a message reports how many ids were submitted. Invalid content and any other failure are
 * each logged with the ids joined by ", " and mapped to separate error codes before forwarding to
 * "error".
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.FileExpirationsForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

@SupportedHttpMethods( SupportedHttpMethods.Method.POST )
public class ResetFileExpirationsAction extends BaseUpdateAction
{
  private static final String SUCCESS_EXPIRED_FILES_RESET = "success.expiredFiles.reset";
  private static final Logger LOG = Logger.getLogger(ResetFileExpirationsAction.class);

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    FileExpirationsForm form = (FileExpirationsForm) actionForm;
    Long[] ids = form.getSelectedIds();

    try
    {
      // All selected ids go in one call, so any exception reports the whole selection as failed.
      cs.unexpire(ids);

      // Build the message and forward
      addMessage(request, new ActionMessage(SUCCESS_EXPIRED_FILES_RESET, ids.length));
      return mapping.findForward("success");
    }
    catch (InvalidContentException e)
    {
      LOG.error("The Contents with ids=" + StringUtils.join(ids, ", ") + " selected to reactivate " +
        "do not exist or have been deleted." );
      addError(request, ErrorCode.RESET_FILE_EXP_INVALID_CONTENT);
    }
    catch (Exception e)
    {
      // This log call records the ids but does not pass the exception.
      LOG.error("An error occurred while resetting the file expirations for the Contents with ids=" + StringUtils.join(ids, ", "));
      addError(request, ErrorCode.RESET_FILE_EXP);
    }
    return mapping.findForward("error");
  }
}
