/*
 * Pages the "search" view through the inherited getPage. Its convertFromOldId sets the param on
 * the form to the configured knowledge root id instead of converting an incoming id.
 */
package com.torneno.km.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.km.KnowledgeConfig;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

public class SearchKnowledgeDataOld extends AbstractContentsDataOld {

    public ResultPage getPage(final ServiceContext serviceContext, final ActionForm form, final ColumnSortAttribute sortAttribute,
            final boolean ascending, final int startIndex, final int batchSize) throws WebComponentException {
        return super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, batchSize, "search");
    }

    /** @Overrides */
    public void convertFromOldId(final ServiceContext serviceContext, final ActionForm form) {
        // No type check comes first, so any form other than GridResultsForm fails on this cast.
        // The previous param value is ignored and replaced.
        final GridResultsForm grf = (GridResultsForm) form;
        KnowledgeConfig config = (KnowledgeConfig) ConfigObjectRepository.getConfigObject(KnowledgeConfig.class);
        grf.setParam(config.getKnowledgeRootId());
    }
}
