package com.torneno.km.dataclasses;

import com.torneno.ac.asi.GridResultsForm;
import com.torneno.ac.asi.SortColumnMapsCollab;
import com.torneno.ac.beans.CollaborationFolder;
import com.torneno.ac.util.AdminUtil;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.GroupService;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Grid page source for the root folders of one knowledge center, with the knowledge center set as
 * the page's parent.
 */
public class KnowledgeCenterContentsData extends GridPageData {
    private static final String LOGGERNAME = KnowledgeCenterContentsData.class.getName();
    private static final Logger LOG = Logger.getLogger(LOGGERNAME);

    /**
     * Retrieves a ResultPage object with the root folders of a particular knowledge center.
     * @param serviceContext Credentials of the current user
     * @param form ActionForm with a Long ID representing a knowledge center
     * @param sortAttribute Sorting parameter
     * @param ascending Ascending or descending list
     * @param startIndex Starting index
     * @param batchSize Number of results to fetch at a time
     * @return ResultPage object with list of folders in a knowledge center
     */
    public ResultPage getPage(ServiceContext serviceContext, ActionForm form, ColumnSortAttribute sortAttribute, boolean ascending, int startIndex, int batchSize) throws WebComponentException {
        KnowledgeCenterService ks = null;           //for querying knowledge centers
        FolderService fs = null;
        GroupService gs = null;
        try {
            //generate KnowledgeCenterService, FolderService and GroupService from serviceContext, get ID from form
            ks = ServiceLocator.getKnowledgeCenterService(serviceContext);
            fs = ServiceLocator.getFolderService(serviceContext);
            gs = ServiceLocator.getGroupService(serviceContext);
            // The form must be a GridResultsForm whose parameter is a Long knowledge center ID;
            // otherwise the cast fails and a WebComponentException is thrown.
            GridResultsForm grf = (GridResultsForm) form;
            Long id = (Long) grf.getParam();
            
            Integer sortColumnFol = SortColumnMapsCollab.convertColumnToInt(sortAttribute, SortColumnMapsCollab.MAP_PROPERTY_COLUMNVALUE_FOLDER, CollaborationFolder.class, 0);
            // Paging and sorting are done by the service, so this page's item count comes straight
            // from it.
            ResultPage resPage = ks.getRootFoldersPaging(id, startIndex, batchSize, sortColumnFol, SortColumnMapsCollab.convertAscToInt(ascending));
            CollaborationFolder[] childCollabFolders = AdminUtil.getCollaborationFolders((Folder[]) resPage.getResults(), fs, serviceContext.getLocale());
            // Replaces the raw Folder array with collaboration beans on the same page, leaving the
            // paging counts as the service returned them.
            resPage.setResults(childCollabFolders);
            // A second lookup of the knowledge center by the same ID supplies the parent shown
            // with the folders.
            resPage.setParent(AdminUtil.getCollaborationKnowledgeCenter(ks.getKnowledgeCenter(id), ks, gs));
            return resPage;
        } catch (Exception ex) {
            // Every failure is logged with its stack trace and rethrown carrying only the message.
            LOG.error(ex.getMessage(), ex);
            throw new WebComponentException(ex.getMessage());
        }
    }
}
