/*
 * Builds one grid page of a folder's subfolders followed by its documents, treating both as one
 * joined list and splitting the requested window between two paged FolderService calls. The counts
 * from the folder call shift the window for the document call, so folders always come first.
 */
package com.torneno.km.dataclasses;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.ac.asi.SortColumnMapsCollab;
import com.torneno.ac.beans.CollaborationDocument;
import com.torneno.ac.beans.CollaborationFolder;
import com.torneno.ac.util.AdminUtil;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class FolderContentsData extends GridPageData {
    private static final String LOG_NAME = FolderContentsData.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    
    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize) throws WebComponentException {
        
        FolderService fs = null;
        
        try {
            //generate FolderService, get ID from form
            fs = ServiceLocator.getFolderService(serviceContext);
            // The form must be a GridResultsForm holding a Long folder id as its param; otherwise
            // the cast throws and is wrapped below.
            GridResultsForm grf = (GridResultsForm) form;
            Long id = (Long) grf.getParam();
            
            //initialize variables
            ResultPage resPage = new ResultPage();
            
            //FIRST CALL -- get subfolders of this folder, add to results
            Integer sortColumnFol = SortColumnMapsCollab.convertColumnToInt(sortAttribute, SortColumnMapsCollab.MAP_PROPERTY_COLUMNVALUE_FOLDER, CollaborationFolder.class, 0);  //translate sort column for folder
            ResultPage resPageFol = fs.getChildFoldersPaging(id, startIndex, batchSize, sortColumnFol, SortColumnMapsCollab.convertAscToInt(ascending));
            //translate results to collab form and add to resPage
            resPage.addResults(AdminUtil.getCollaborationFolders((Folder[]) resPageFol.getResults(), fs, serviceContext.getLocale()));
            //update batchSize
            batchSize -= resPageFol.getResults().length;
            // Documents get whatever part of the batch the folders left, floored at 0.
            if (batchSize < 0) batchSize = 0;
            //update startIndex
            startIndex -= resPageFol.getAvailableItems();
            // Documents begin where the folders end. Example: with 5 available folders, startIndex
            // 3 and batchSize 10, the call returns folders 3 and 4. That leaves batchSize 8 and
            // startIndex -2, which is clamped to 0, so documents 0 to 7 fill the page.
            if (startIndex < 0) startIndex = 0;
            
            //SECOND CALL -- get documents in this folder, add to results
            Map mapPropDoc = SortColumnMapsCollab.MAP_PROPERTY_COLUMNVALUE_DOCUMENT;
            // Documents use their own column map, so the same grid column may sort by a different
            // value here.
            Integer sortColumnDoc = SortColumnMapsCollab.convertColumnToInt(sortAttribute, mapPropDoc, CollaborationDocument.class, 0);  //translate sort column for document
            ResultPage resPageDoc = fs.getChildDocumentsPaging(id, startIndex, batchSize, sortColumnDoc, SortColumnMapsCollab.convertAscToInt(ascending));
            resPage.addResults(AdminUtil.getCollaborationDocuments((Document[]) resPageDoc.getResults(), id, fs, serviceContext.getLocale()));
            
            //insert available items into resPage and return
            resPage.setAvailableItems(resPageFol.getAvailableItems() + resPageDoc.getAvailableItems());
            // The total adds both counts so the grid pages over folders and documents as one list.
            return resPage;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            // Every failure is logged with its stack trace and rethrown carrying only the message.
            throw new WebComponentException(ex.getMessage());
        }
    }
}
