/*
 * Builds one grid page of the user's favorites by listing favorite folders first and filling the
 * rest of the page with favorite documents. Both lists use the same sort attribute, each mapped
 * through its own column table, and both are wrapped as collaboration beans. The combined page
 * reports the sum of both totals, so paging treats folders and documents as one list with every
 * folder ahead of every document.
 */
package com.torneno.km.dataclasses;

import com.torneno.ac.asi.SortColumnMapsCollab;
import com.torneno.ac.beans.CollaborationDocument;
import com.torneno.ac.beans.CollaborationFolder;
import com.torneno.ac.util.AdminUtil;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class FavoritesData extends GridPageData
{
    private static final String LOG_NAME = FavoritesData.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    public FavoritesData()
    {
        super();
    }

    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize)
            throws WebComponentException
    {

        FolderService fs = null;
        DocumentService ds = null;

        try{
            fs = ServiceLocator.getFolderService(serviceContext);
            ds = ServiceLocator.getDocumentService(serviceContext);
            ResultPage resPage = new ResultPage();
            // Get the favorite folders
            Integer sortColumnFol = SortColumnMapsCollab.convertColumnToInt(sortAttribute, 
                SortColumnMapsCollab.MAP_PROPERTY_COLUMNVALUE_FOLDER, CollaborationFolder.class, 0);
            // Folders are fetched with the caller's window as if they were the whole list.
            ResultPage resPageFol = fs.getFavoriteFoldersPaging(startIndex, batchSize, sortColumnFol, SortColumnMapsCollab.convertAscToInt(ascending));
            
            resPage.addResults(AdminUtil.getCollaborationFolders((Folder[])resPageFol.getResults(), fs, serviceContext.getLocale()));
            
            // Get the remaining from documents.
            // Already have # batchSize decrease by the # results returned and starting index by # available.
            batchSize -= resPageFol.getResults().length;
            // Worked case: startIndex 20, batchSize 10 and 25 favorite folders give 5 folders,
            // leaving batchSize 5 and startIndex -5, clamped to 0, so documents fill from their
            // first item. With startIndex 30, no folders return and documents start at index 5.
            if(batchSize < 0){
                batchSize = 0;
            }
            startIndex -= resPageFol.getAvailableItems(); 
            if(startIndex < 0){
                startIndex = 0;
            }
            // Get the favorite docs.
            // This mapping is specific to prop. name mapping to database column value.
            Map mapPropDoc = SortColumnMapsCollab.MAP_PROPERTY_COLUMNVALUE_DOCUMENT;
            Integer sortColumnDoc = SortColumnMapsCollab.convertColumnToInt(sortAttribute, mapPropDoc, CollaborationDocument.class, 0);
            // The document call is made even when batchSize has dropped to 0, so the combined
            // count below always includes a document total.
            ResultPage resPageDoc = ds.getFavoriteDocumentsPaging (startIndex, batchSize, sortColumnDoc, SortColumnMapsCollab.convertAscToInt(ascending));
            resPage.addResults(AdminUtil.getCollaborationDocuments((Document[])resPageDoc.getResults(), fs));
            
            //Set the total number of favorites as the combination of the total number of folders and documents
            resPage.setAvailableItems(resPageFol.getAvailableItems() + resPageDoc.getAvailableItems());
            
            return resPage;
        } catch (Exception ex){
            // Any failure is logged and rethrown as WebComponentException with the message only.
            LOG.error(ex.getMessage(),ex);
            throw new WebComponentException(ex.getMessage());           
        }
    }

}
