package com.torneno.km.asi;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.exceptions.AppianException;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Tree builder for a knowledge center, whose children are folders.
 */
public class KnowledgeCenterBuilder extends NodeBuilder implements ContentConstants
{
  private static final String LOG_NAME = KnowledgeCenterBuilder.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    ContentService contentService = null;    
    try
    {
      contentService = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
      Long id = new Long(nodeId);
      KnowledgeCenter kc = (KnowledgeCenter) contentService.getContent(id);
      return new Node(kc, contentService.hasChildren(id).booleanValue());
    }
    catch (AppianException e)
    {
      LOG.error(e.getMessage(), e);
      return null;
    }
  }

  /*
   * Note that the algorithm for determining whether this node should have children must be the same
   * as the algorithm for determining which nodes to show. ie, if no folders are shown and the
   * parameter says noncontainers, the node should not have children.
   * 
   * (non-Javadoc)
   * 
   * @see com.torneno.asi.components.hierarchy.NodeBuilder#buildChildren(javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public Node[] buildChildren(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    ContentService contentService = null;
    
    try
    {
      ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
      contentService = ServiceLocator.getContentService(serviceContext);
      
      // The mask picks which child types make a folder show as expandable; "noncontainers" widens
      // it to all types.
      int hasChildrenTypeMask = 30;

      if (getConfigParamBoolean("noncontainers"))
        hasChildrenTypeMask = 255; // count children of any type

      Long id = new Long(nodeId);
      // All child folders (type 2) are fetched, since -1 is passed as the page size.
      Content[] folders = (Content[]) contentService.
        getChildrenPaging(id, new ContentFilter(2), new Integer(4), 0, -1,
                          COLUMN_NAME, Constants.SORT_ORDER_ASCENDING).
                            getResults();
      
      // If in write-only mode, filter out folders that the user doesn't have permission to edit.
      if ("true".equals(_configParams.get("write-only")))
      {
        // canEdit is read by index, so the ids must follow the folder order.
        Long[] folderIds = new Long[folders.length];
        for (int i = 0; i< folders.length; i++)
          folderIds[i] = folders[i].getId();

        Boolean[] canEdit = contentService.canEdit(folderIds);
        List editable = new ArrayList();
  
        for (int i=0; i<canEdit.length; i++)
        {
          if (canEdit[i])
          {
            editable.add(folders[i]);
          }
        }
        // The array is rebuilt as Folder[], so every editable entry must be a Folder or the copy
        // throws ArrayStoreException.
        folders = (Folder[]) editable.toArray(new Folder[editable.size()]);          
      }
      
      Node[] nodes = new Node[folders.length];
      for (int i=0; i< folders.length; i++) 
      {
        nodes[i] = new Node(folders[i]);
        // Expandability comes from the type mask, keeping it in step with the note above on which
        // children are shown.
        nodes[i].setHasChildren(folders[i].hasChildrenOfType(hasChildrenTypeMask));
      }

      return nodes;
    }
    catch (AppianException e)
    {
      LOG.error(e.getMessage(), e);
      return null;
    }
  }
}
