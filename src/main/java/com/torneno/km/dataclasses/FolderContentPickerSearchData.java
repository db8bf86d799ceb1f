/*
 * Searches readable folders and documents by the form's query for a picker grid and returns them
 * as one page, folders first. The document search continues where the folders run out, and the
 * documents found are narrowed by extension using this component's configuration parameters. The
 * page's total is the sum of the two search totals.
 */
package com.torneno.km.dataclasses;

import com.torneno.ac.asi.DocumentsFilterUtil;
import com.torneno.ac.forms.CollabSearchForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class FolderContentPickerSearchData extends GridPageData
{
    private static final String LOG_NAME = FolderContentPickerSearchData.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    
    public FolderContentPickerSearchData()
    {
        super();
    }

    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize)
      throws WebComponentException
    {
        FolderService fs = null;
        DocumentService ds = null;
        ResultPage foundFolders, foundDocs;
        try {
            CollabSearchForm csf = (CollabSearchForm) form;
            
            // Get the search term
            String query = csf.getQuery() == null ? "" : csf.getQuery().trim();
            
            fs = ServiceLocator.getFolderService(serviceContext);

            // Folders get the caller's window directly; sorting is always by name ascending, and
            // the grid's sort arguments are not used.
            foundFolders = fs.findReadableFoldersPaging (query, 
                                             startIndex, 
                                             batchSize, 
                                             Folder.SORT_BY_NAME,
                                             Constants.SORT_ORDER_ASCENDING);
            
            // Find matching documents.
            batchSize -= foundFolders.getResults().length;
            // Example: startIndex 0, batchSize 20 and 8 matching folders leave 12 slots and
            // startIndex -8, clamped to 0, so documents fill from their first match. With
            // startIndex 40 and 8 folders, documents start at 32.
            if(batchSize < 0){
                batchSize = 0;
            }
            startIndex -= foundFolders.getAvailableItems(); 
            if(startIndex < 0){
                startIndex = 0;
            }

            ds = ServiceLocator.getDocumentService(serviceContext);
            foundDocs = ds.searchDocumentsPaging (query, 
                                                                 startIndex, 
                                                                 batchSize, 
                                                                 Document.SORT_BY_NAME,
                                                                 Constants.SORT_ORDER_ASCENDING);
            
            Document[] docs = (Document[]) foundDocs.getResults();
            // Filter the docs by extensions:
            docs = DocumentsFilterUtil.filterDocsByExtension(docs, getConfigParams());
            // The filtered array replaces the search results, so only documents that pass the
            // configured extensions reach the merged page.
            foundDocs.setResults(docs);
         }
         catch (Exception e) {
           // Any failure is logged and rethrown with the message only. Because the catch always
           // throws, both searches are assigned whenever the merge below runs.
           LOG.error(e.getMessage(), e);
           throw new WebComponentException(e.getMessage());
         }    
         ResultPage searchResults = new ResultPage();
         searchResults.addResults(foundFolders.getResults());
         searchResults.addResults(foundDocs.getResults());
         searchResults.setAvailableItems(foundFolders.getAvailableItems() 
                                        + foundDocs.getAvailableItems());
         return searchResults;
    }
}
