/*
 * Removes the folders and documents checked in a generic form from the user's favorites. The
 * folder and document services share one service context built from the request. Folders are
 * removed before documents, and each missing-item exception maps to its own message key, with a
 * generic key for anything else.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods( SupportedHttpMethods.Method.POST )
public class RemoveFromFavAction extends BaseUpdateAction
{
  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    FolderService fs = null;
    DocumentService ds = null;

    try
    {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      fs = ServiceLocator.getFolderService(sc);
      ds = ServiceLocator.getDocumentService(sc);

      GenericForm gf = (GenericForm) actionForm;

      // Each batch is sent only when the form carries it. A failure on folders throws before the
      // document batch runs, so nothing is removed from documents in that case.
      if (gf.getCb().getFolder() != null)
        fs.removeFoldersFromFavorites(gf.getCb().getFolder());

      if (gf.getCb().getDocument() != null)
        ds.removeDocumentsFromFavorites(gf.getCb().getDocument());

      // Success is reached only when both removals, or whichever were present, complete without an
      // exception.
      return mapping.findForward("success");
    }
    catch (InvalidDocumentException ex)
    {
      addError(request, "error.favorites.remove.document.noexist");
      return mapping.findForward("error");
    }
    catch (InvalidFolderException ex)
    {
      addError(request, "error.favorites.remove.folder.noexist");
      return mapping.findForward("error");
    }
    catch (Exception ex)
    {
      addError(request, "error.favorites.remove.generic");
      return mapping.findForward("error");
    }
  }
}
