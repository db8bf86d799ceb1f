/*
 * Builds hierarchy nodes for a community held in the content service. The current node loads the
 * content at the numeric nodeId and records whether it has children. The children come from two
 * name-sorted queries under that id, with communities placed first and knowledge centers after
 * them. Each child's has-children flag comes from one batch call per query. Service failures are
 * logged and yield null.
 */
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
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class CommunityBuilder extends NodeBuilder implements ContentConstants
{
  private static Logger _log = Logger.getLogger(CommunityBuilder.class);
  /**
   * Passed as the page size to both child queries. It is the same -1 that KnowledgeCenterBuilder
   * passes when it fetches all folders.
   */
  private static int MAX_CHILDREN = -1;

  public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    ContentService contentService = null;
    try
    {
      contentService = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
      // nodeId must be a decimal long. A NumberFormatException is not an AppianException, so it
      // propagates to the caller instead of being logged.
      Long id = new Long(nodeId);
      // The cast assumes the content at this id is a Community. Any other type throws a
      // ClassCastException, which is not caught here.
      Community comm = (Community) contentService.getContent(id);
      return new Node(comm, contentService.hasChildren(id).booleanValue());
    }
    catch (AppianException e)
    {
      _log.error(e.getMessage(), e);
      return null;
    }
  }

  /**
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
      
      Long id = new Long(nodeId);
      // The first query starts at offset 0 and sorts by name in ascending order. The second query
      // differs only in its filter.
      Content[] childCommunities = (Content[]) contentService.
        getChildrenPaging(id, new ContentFilter(16), new Integer(0), 0, 
                          MAX_CHILDREN, 
                          ContentConstants.COLUMN_NAME, 
                          Constants.SORT_ORDER_ASCENDING).getResults();

      Content[] childKCs = (Content[]) contentService.
        getChildrenPaging(id, new ContentFilter(12), new Integer(0), 0, 
                          MAX_CHILDREN, 
                          ContentConstants.COLUMN_NAME, 
                          Constants.SORT_ORDER_ASCENDING).getResults();

      // Each flag array lines up by index with the array passed in, so flag i belongs to child i.
      Boolean[] communitiesHaveChildren = contentService.haveChildren(childCommunities);
      Boolean[] kcsHaveChildren         = contentService.haveChildren(childKCs);

      // For example, 3 communities and 2 knowledge centers give 5 slots, and the knowledge centers
      // land at indexes 3 and 4.
      Node[] allChildren = new Node[childCommunities.length + childKCs.length];

      for (int i=0; i< childCommunities.length; i++) 
      {
        allChildren[i] = new Node(childCommunities[i], communitiesHaveChildren[i].booleanValue());
      }
      for (int i=0; i< childKCs.length; i++) 
      {
        // The cast requires every result of the second query to be a KnowledgeCenter.
        KnowledgeCenter kc = (KnowledgeCenter) childKCs[i];
        allChildren[i+childCommunities.length] = new Node(kc, kcsHaveChildren[i].booleanValue());
      }
      return allChildren;
    }
    catch (AppianException e)
    {
      _log.error(e.getMessage(), e);
      return null;
    }
  }

}
