/*
 * Supplies grid pages for the personal-and-teams view by handing off to the getPage of
 * AbstractContentsData with the key "personalAndTeams", adding no logic of its own.
 */
package com.torneno.km.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.dataclasses.AbstractContentsData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

public class PersonalAndTeamsData extends AbstractContentsData {

    public ResultPage getPage(final ServiceContext serviceContext, final ActionForm form, final ColumnSortAttribute sortAttribute,
            final boolean ascending, final int startIndex, final int batchSize) throws WebComponentException {
        // All six grid arguments pass through unchanged; only the trailing key selects the view.
        return super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, batchSize, "personalAndTeams");
    }
}
