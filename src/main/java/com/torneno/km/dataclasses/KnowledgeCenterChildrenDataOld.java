/*
 * Lists a knowledge center's children through the inherited paging with the key "container".
 * Before that, convertFromOldId rewrites the knowledge-center id on the form into the matching
 * content id from KnowledgeCenterService.
 */
package com.torneno.km.dataclasses;

import com.torneno.asi.components.browse.BrowseForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import org.apache.struts.action.ActionForm;

public class KnowledgeCenterChildrenDataOld extends AbstractContentsDataOld {

    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize) throws WebComponentException {
        return super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, batchSize, "container");
    }
    
    /** @Overrides */
    public void convertFromOldId(final ServiceContext serviceContext, final ActionForm form) {
        KnowledgeCenterService kcs = ServiceLocator.getKnowledgeCenterService(serviceContext);
        Long id = null;
        // A GridResultsForm holds the id as a Long param, which is replaced in place by the
        // content id.
        if (form instanceof GridResultsForm) {
            final GridResultsForm grf = (GridResultsForm) form;
            id = (Long) grf.getParam();
            grf.setParam(kcs.getContentIdForKnowledgeCenterId(id));
        } else if (form instanceof BrowseForm) {
            final BrowseForm bf = (BrowseForm) form;
            if (bf.getRootNodeId() != null) {
                id = new Long(bf.getRootNodeId());
                bf.setRootNodeId(kcs.getContentIdForKnowledgeCenterId(id).toString());
            }
        }
    }
}
