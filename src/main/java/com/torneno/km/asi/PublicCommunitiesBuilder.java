/*
 * Builds the node for public communities. Its own node is a PublicCommunities bean named with a
 * localized display name that includes the localized company name. Its children are the items
 * directly under KNOWLEDGE_ROOT, each with a has-children flag from one batch call. Any failure
 * while listing them is logged and yields null.
 */
package com.torneno.km.asi;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.asi.components.hierarchy.beans.PublicCommunities;
import com.torneno.exceptions.AppianException;
import com.torneno.i18n.LocaleUtils;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.util.BundleUtils;

import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class PublicCommunitiesBuilder extends NodeBuilder implements ContentConstants
{

  private static final String LOG_NAME = PublicCommunitiesBuilder.class.getName();

  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * The same -1 page size that CommunityBuilder passes for its child queries.
   */
  private static int MAX_CHILDREN = -1;
  
  /*
   * (non-Javadoc)
   * 
   * @see com.torneno.asi.components.hierarchy.NodeBuilder#buildCurrentNode(javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    Locale currentLocale = LocaleUtils.getCurrentLocale(request);
    // The company name is looked up first and then passed as the single argument to the
    // display-name message.
    String org = BundleUtils.getText(PublicCommunitiesBuilder.class, currentLocale, "ac.companyName");
    String appDisplayName = BundleUtils.getText(PublicCommunitiesBuilder.class, currentLocale, "appian.ac.appname.displayname",
        new Object[] { org});
    PublicCommunities comm = new PublicCommunities();
    // The id is the nodeId passed in, and no service is contacted to build this node.
    comm.setId(nodeId);
    comm.setName(appDisplayName);
    return new Node(comm);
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
      contentService = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
      // The child list ignores nodeId and always lists the children of KNOWLEDGE_ROOT, whatever id
      // was requested.
      Content[] children = (Content[]) contentService.getChildrenPaging(KNOWLEDGE_ROOT,
          new ContentFilter(24), new Integer(0), 0, MAX_CHILDREN,
          ContentConstants.COLUMN_NAME, Constants.SORT_ORDER_ASCENDING).getResults();
      // The flags line up with children by index.
      Boolean[] containersHaveChildren = contentService.haveChildren(children);
      Node[] childNodes = new Node[children.length];
      for (int i = 0; i < children.length; i++)
      {
        childNodes[i] = new Node(children[i], containersHaveChildren[i].booleanValue());
      }
      return childNodes;
    }
    catch (AppianException e)
    {
      LOG.error(e.getMessage(), e);
      return null;
    }
    catch (Exception e)
    {
      // This broader catch also turns runtime errors into a logged null. In CommunityBuilder, by
      // contrast, such errors reach the caller.
      LOG.error(e.getMessage(), e);
      return null;
    }
  }

}
