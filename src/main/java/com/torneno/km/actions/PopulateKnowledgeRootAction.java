/*
 * Sends the documents view to the configured knowledge root. The root id comes from the knowledge
 * configuration and goes into the request as "id", and the navigation section is set. A usage
 * metric is recorded only for requests on the favorites path, and control always forwards to
 * "success".
 */
package com.torneno.km.actions;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.km.KnowledgeConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PopulateKnowledgeRootAction extends BaseViewAction
{
  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  {
    // Get the knowledgeConfig to determine the root collaboration folder
    KnowledgeConfig knowledgeConfigObj = (KnowledgeConfig) ConfigObjectRepository.getConfigObject( KnowledgeConfig.class );
    // The root id is read fresh from the configuration repository on each request, so a changed
    // configuration takes effect on the next view.
    request.setAttribute("id", knowledgeConfigObj.getKnowledgeRootId());
    ContentActionUtils.setNavSection(request,"documents");
    // The null check keeps contains() from failing when the servlet path is absent.
    if (request.getServletPath() != null && request.getServletPath().contains("/knowledge/ViewFavorites")) {
      ProductMetricsAggregatedDataCollector.recordData("designer.env.documentsTab");
    }
    return mapping.findForward("success");
  }
}
