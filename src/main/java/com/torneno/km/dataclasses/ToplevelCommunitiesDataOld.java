/*
 * Pages the "container" view through the inherited getPage. First, convertFromOldId turns a
 * community id on the form into its content id through CommunityService.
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

public class ToplevelCommunitiesDataOld extends AbstractContentsDataOld {

    public ResultPage getPage(final ServiceContext serviceContext, final ActionForm form, final ColumnSortAttribute sortAttribute,
            final boolean ascending, final int startIndex, final int batchSize) throws WebComponentException {
        return super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, batchSize, "container");
    }

    /** @Overrides */
    public void convertFromOldId(final ServiceContext serviceContext, final ActionForm form) {
        CommunityService cs = ServiceLocator.getCommunityService(serviceContext);
        Long id = null;
		if (form instanceof GridResultsForm) {
			final GridResultsForm grf = (GridResultsForm) form;
			id = (Long) grf.getParam();
			// An id of 0 is left as is and never looked up; any other Long param is replaced by
			// the content id of that community.
			if (id.intValue() != 0) {
				grf.setParam(cs.getContentIdForCommunityId(id));
			}
		} else if (form instanceof BrowseForm) {
			final BrowseForm bf = (BrowseForm) form;
			if (bf.getRootNodeId() != null) {
				id = new Long(bf.getRootNodeId());
				// The same rule holds for a BrowseForm: root node id "0" stays, while "42" becomes
				// the string form of the content id for community 42. A null root node id is
				// skipped.
				if (id.intValue() != 0) {
					bf.setRootNodeId(cs.getContentIdForCommunityId(id).toString());
				}
			}
		}
	}
}
