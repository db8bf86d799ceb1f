/*
 * Supplies one grid page of folders the user can read whose names match the search form's query,
 * leaving search and paging to the folder service.
 */
package com.torneno.km.dataclasses;

import com.torneno.ac.forms.CollabSearchForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class FindFolderData extends GridPageData
{
    private static final String LOG_NAME = FindFolderData.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    
    public FindFolderData()
    {
        super();
    }

    /**
     * The sort attribute and direction are not used; matches are always ordered by name ascending.
     */
    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize)
      throws WebComponentException
    {
        FolderService fs = null;
        try {
            // The form must be a CollabSearchForm; anything else fails the cast and is reported
            // through the catch.
            CollabSearchForm csf = (CollabSearchForm) form;
            
            // Get the search term
            String query = csf.getQuery() == null ? "" : csf.getQuery().trim();

            // Because of the line above, a null query is sent as an empty string, and surrounding
            // whitespace is trimmed.
            fs = ServiceLocator.getFolderService(serviceContext);

            // Find matching folders.
            return fs.findReadableFoldersPaging (query, 
                                                            startIndex, 
                                                            batchSize, 
                                                            Folder.SORT_BY_NAME,
                                                            Constants.SORT_ORDER_ASCENDING);            
         }
         catch (Exception e) {
           // Failures are logged and rethrown as WebComponentException carrying only the message.
           LOG.error(e.getMessage(), e);
           throw new WebComponentException(e.getMessage());
         }  
    }
}
