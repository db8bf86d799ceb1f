/*
 * Looks up the folder id for a content id obtained through ContentActionUtils.getId and exposes it
 * as the "folderId" request attribute for the "success" forward. Any exception goes to "error"
 * without logging or adding an error message.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ServiceLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Converts a content id to its folder id.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class ConvertContentToFolderIdAction extends BaseViewAction {
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, 
      HttpServletResponse response) {
    try {
      GenericContentForm gcf = (GenericContentForm) actionForm;
      Long id = ContentActionUtils.getId(request, gcf);
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      FolderService fs = ServiceLocator.getFolderService(sc);
      Long fId = fs.getFolderIdForContentId(id);
      // Only the folder id is set; unlike the conversions toward content ids, no contentType
      // attribute accompanies it.
      request.setAttribute("folderId", fId);
    }
    catch(Exception e) {
      return mapping.findForward("error");
    }
    return mapping.findForward("success");
  }
}
