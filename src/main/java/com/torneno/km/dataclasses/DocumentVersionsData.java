/*
 * Supplies one grid page of all versions of a document whose id comes from the grid form's param.
 * The grid's sort column and direction are mapped to the integers the document service expects,
 * and the page is fetched. Its Document results are then wrapped as CollaborationDocument beans,
 * with the folder service's help, before being returned.
 */
package com.torneno.km.dataclasses;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.ac.asi.SortColumnMapsCollab;
import com.torneno.ac.beans.CollaborationDocument;
import com.torneno.ac.util.AdminUtil;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class DocumentVersionsData extends GridPageData
{
    private static final Logger _log = Logger.getLogger(DocumentVersionsData.class);
    
    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize)
      throws WebComponentException
    {
        DocumentService docsvc = null;
        FolderService folsvc = null;
        try {
            folsvc = ServiceLocator.getFolderService(serviceContext);
            docsvc = ServiceLocator.getDocumentService(serviceContext);
            
            GridResultsForm grf = (GridResultsForm) form;
            // The param must be a Long document id; another type fails the cast and ends in the
            // catch below.
            Long id = (Long) grf.getParam();

            // Convert a grid's column name to a value (in the database).  We need
            // a map of the CollaborationDocument's property names to value map:
            // This mapping is specific to prop. name mapping to database column value.
            Integer sortColumnDoc = SortColumnMapsCollab.convertColumnToInt(sortAttribute,
                SortColumnMapsCollab.MAP_PROPERTY_COLUMNVALUE_DOCUMENT, CollaborationDocument.class, 0);

            // Paging is done by the service, so startIndex and batchSize pass through unchanged.
            ResultPage resPage = docsvc.getAllVersionsForDocumentPaging ( 
                id,
                startIndex, 
                batchSize, 
                sortColumnDoc,
                SortColumnMapsCollab.convertAscToInt(ascending));

            // Makes sure the objects in the page are of the appropriate type
            
            CollaborationDocument [] versions = AdminUtil.getCollaborationDocuments((Document [])resPage.getResults(), folsvc);
            resPage.setResults(versions);   
            return resPage;
        }
        catch (Exception ex) {
          // Every failure, including a bad form cast, is logged with its trace and rethrown as
          // WebComponentException carrying only the message.
          _log.error(ex.getMessage(), ex);
          throw new WebComponentException(ex.getMessage());           
        }
    }
}
