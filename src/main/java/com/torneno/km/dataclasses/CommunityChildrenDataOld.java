/*
 * Lists a community's children for a grid or browse tree, converting the community id held in the
 * form to a content id before the shared lookup in AbstractContentsDataOld.
 */
package com.torneno.km.dataclasses;

import com.torneno.asi.components.browse.BrowseForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.CommunityService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import org.apache.struts.action.ActionForm;

public class CommunityChildrenDataOld extends AbstractContentsDataOld {

    public ResultPage getPage(ServiceContext serviceContext, ActionForm form,
            ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize)
            throws WebComponentException {
        // The overload without a call type always queries with 'container'.
        return super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, batchSize, "container");
    }

    @Override
    public void convertFromOldId(ServiceContext serviceContext, ActionForm form) {
        CommunityService cs = ServiceLocator.getCommunityService(serviceContext);
        Long id = null;
        // A grid form carries the community id as a Long param; a browse form carries it as a
        // string root node id, which is skipped when null. Other form types are left unchanged.
        if (form instanceof GridResultsForm) {
            GridResultsForm grf = (GridResultsForm) form;
            id = (Long) grf.getParam();
            grf.setParam(cs.getContentIdForCommunityId(id));
        } else if (form instanceof BrowseForm) {
            BrowseForm bf = (BrowseForm) form;
            if (bf.getRootNodeId() != null) {
                id = new Long(bf.getRootNodeId());
                bf.setRootNodeId(cs.getContentIdForCommunityId(id).toString());
            }
        }
    }

}
