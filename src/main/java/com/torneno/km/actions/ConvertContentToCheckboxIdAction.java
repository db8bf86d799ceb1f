/*
 * Rewrites a posted form in place so its checkbox selections and forward id hold folder and
 * knowledge center ids instead of content ids. The folder and knowledge center selections are each
 * converted as a whole array by their service. The forward id is then converted by the service
 * matching forwardType. The updated form is stored as the "kmGenericForm" request attribute for
 * the "success" forward.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Converts the checkbox ids and the forward id of the form between content ids
 * and folder or knowledge center ids.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class ConvertContentToCheckboxIdAction extends BaseViewAction {
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, 
      HttpServletResponse response) {
    try {
      GenericForm gf = (GenericForm) actionForm;
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      FolderService fs = ServiceLocator.getFolderService(sc);
      KnowledgeCenterService kcs = ServiceLocator.getKnowledgeCenterService(sc);

      Long[] contentFolderIds = gf.getCb().getFolder();
      Long[] folderIds = fs.getFolderIdsForContentIds(contentFolderIds);
      gf.getCb().setFolder(folderIds);

      // The folder array has already been replaced by this point, so if this conversion throws,
      // the form is left half converted when the error forward is taken.
      Long[] contentKcIds = gf.getCb().getKc();
      Long[] kcIds = kcs.getKnowledgeCenterIdsForContentIds(contentKcIds);
      gf.getCb().setKc(kcIds);
      
      // Unlike CheckDownloadAction, forwardType is matched with case here. Any value other than
      // exactly "kc" or "fol" leaves the forward id as a content id.
      if(gf.getForwardId() != null) {
        if("kc".equals(gf.getForwardType())) {
          gf.setForwardId(kcs.getKnowledgeCenterIdForContentId(gf.getForwardId()));
        }
        else if("fol".equals(gf.getForwardType())) {
          gf.setForwardId(fs.getFolderIdForContentId(gf.getForwardId()));
        }
      }

      request.setAttribute("kmGenericForm", gf);
    }
    catch(Exception e) {
      return mapping.findForward("error");
    }
    return mapping.findForward("success");
  }
}
