/*
 * Wraps the parent grid data source so callers keep working with folder, knowledge center and
 * community ids while the underlying query uses content ids. getPage first lets a subclass rewrite
 * the id held in the form to a content id. It then runs the parent query and rewrites each
 * result's id back, by type, through the matching collaboration service. Subclasses supply only
 * the inbound conversion.
 */
package com.torneno.km.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.dataclasses.AbstractContentsData;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.CommunityService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public abstract class AbstractContentsDataOld extends AbstractContentsData {

    @Override
    public ResultPage getPage(ServiceContext serviceContext, ActionForm form,
                              ColumnSortAttribute sortAttribute, boolean ascending, 
                              int startIndex, int batchSize, String callType) throws WebComponentException {
        
        convertFromOldId(serviceContext, form);
        // The form has already been rewritten by convertFromOldId when this query runs, and the
        // returned page is changed in place before it goes back to the caller.
        ResultPage rp = super.getPage(serviceContext, form, sortAttribute, ascending, startIndex, 
                                      batchSize, callType);
        convertToOldIds(rp, serviceContext);
        return rp;
    }

    
    /**
     * Replaces the content ids in the page with the matching folder, knowledge center
     * and community ids.
     */
    private void convertToOldIds(ResultPage resultPage, ServiceContext serviceContext) {
        // Ids are collected per type in page order; results of any other type keep their content
        // id.
        Content[] results = (Content[]) resultPage.getResults();
        ArrayList fIds = new ArrayList();
        ArrayList cIds = new ArrayList();
        ArrayList kcIds = new ArrayList();
        for (int i = 0; i < results.length; i++) {
            Content c = results[i];
            int type = c.getType();
            switch (type) {
            case 16:
                cIds.add(c.getId());
                break;
            case 2:
                fIds.add(c.getId());
                break;
            case 4:
            case 8:
                kcIds.add(c.getId());
                break;
            }
        }
        
        FolderService fs = ServiceLocator.getFolderService(serviceContext);
        KnowledgeCenterService kcs = ServiceLocator.getKnowledgeCenterService(serviceContext);
        CommunityService cs = ServiceLocator.getCommunityService(serviceContext);
        
        // Each list goes to its service in one call, even when it is empty.
        Long[] newFIds = fs.getFolderIdsForContentIds((Long[]) fIds.toArray(new Long[0]));
        Long[] newKcIds = kcs.getKnowledgeCenterIdsForContentIds((Long[]) kcIds.toArray(new Long[0]));
        Long[] newCIds = cs.getCommunityIdsForContentIds((Long[]) cIds.toArray(new Long[0]));
        int folderCount = 0;
        int kcCount = 0;
        int communityCount = 0;
        // The second pass walks the page in the same order, and each type consumes its returned
        // array with its own counter. It therefore relies on each service returning one id per
        // input id, in input order. For example, page types [16, 2, 16] read newCIds[0],
        // newFIds[0], newCIds[1].
        for (int i = 0; i < results.length; i++) {
            Content c = results[i];
            int type = c.getType();
            switch (type) {
            case 16:
                c.setId(newCIds[communityCount++]);
                break;
            case 2:
                c.setId(newFIds[folderCount++]);
                break;
            case 4:
            case 8:
                c.setId(newKcIds[kcCount++]);
                break;
            }
        }
    }


    /**
     * Called before the query to replace the old-style id in the form with the matching content
     * id.
     */
    public abstract void convertFromOldId(ServiceContext serviceContext, ActionForm form);

    
}
