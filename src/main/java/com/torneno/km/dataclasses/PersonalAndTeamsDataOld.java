/*
 * Pages the personal-and-teams view through the inherited getPage with the key "personalAndTeams".
 * First, convertFromOldId maps the knowledge-center id on the form to a content id using
 * KnowledgeCenterService.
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

public class PersonalAndTeamsDataOld extends AbstractContentsDataOld {

    public ResultPage getPage(final ServiceContext serviceContext, final ActionForm form, final ColumnSortAttribute sortAttribute,
            final boolean ascending, final int startIndex, final int batchSize) throws WebComponentException {
        return super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, batchSize, "personalAndTeams");
    }

    /** @Overrides */
    public void convertFromOldId(final ServiceContext serviceContext, final ActionForm form) {
        KnowledgeCenterService kcs = ServiceLocator.getKnowledgeCenterService(serviceContext);
        Long id = null;
        // For a GridResultsForm, the Long param is overwritten with the content id looked up for
        // it.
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
