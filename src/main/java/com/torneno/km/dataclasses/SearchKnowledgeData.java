/*
 * Runs the inherited search paging scoped to the knowledge area. Before handing off, it overwrites
 * the param on the form with the knowledge root id read from the KnowledgeConfig object.
 */
package com.torneno.km.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.content.dataclasses.SearchData;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.km.KnowledgeConfig;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

public class SearchKnowledgeData extends SearchData {

    /** @Overrides */
    public ResultPage getPage(final ServiceContext serviceContext, final ActionForm form, final ColumnSortAttribute sortAttribute,
            final boolean ascending, final int startIndex, final int batchSize) throws WebComponentException {
        final GridResultsForm grf = (GridResultsForm) form;
        KnowledgeConfig config = (KnowledgeConfig) ConfigObjectRepository.getConfigObject(KnowledgeConfig.class);
        // Whatever param the caller put in the form is discarded, so every search starts from the
        // configured root. The form must be a GridResultsForm or the cast throws.
        grf.setParam(config.getKnowledgeRootId());
        return super.getPage(serviceContext, grf, sortAttribute, ascending, startIndex, batchSize);
    }
}
