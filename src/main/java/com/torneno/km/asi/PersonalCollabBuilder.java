/*
 * Builds the node for the user's personal collaboration space. Its own node is a PersonalCollab
 * bean with a localized name. Its children are the user's personal and team items, listed by the
 * content service with has-children flags. If the service reports that the personal content is
 * missing, the code creates a private knowledge center and runs the query once more.
 */
package com.torneno.km.asi;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.asi.components.hierarchy.beans.PersonalCollab;
import com.torneno.exceptions.AppianException;
import com.torneno.i18n.LocaleUtils;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidPersonalContentException;
import com.torneno.util.BundleUtils;

import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class PersonalCollabBuilder extends NodeBuilder implements ContentConstants
{
  private static final String KEY_PRIVATE_KC_NAME = "message.ac.privateSecName"; 
    
  private static final String LOG_NAME = PersonalCollabBuilder.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * Static, so other code can get the same localized name without building a node.
   */
  public static String getPersonalCollabName(Locale locale)
  {
    String privateSecName = BundleUtils.getText(PersonalCollabBuilder.class, locale, KEY_PRIVATE_KC_NAME);
    return privateSecName;
  }
  
  /* (non-Javadoc)
   * @see com.torneno.asi.components.hierarchy.NodeBuilder#buildCurrentNode(javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {

    Locale locale = LocaleUtils.getCurrentLocale(request);
    PersonalCollab comm = new PersonalCollab();
    comm.setId(nodeId);
    comm.setName(getPersonalCollabName(locale));
    return new Node(comm);
  }

  /* (non-Javadoc)
   * @see com.torneno.asi.components.hierarchy.NodeBuilder#buildChildren(javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public Node[] buildChildren(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    // Declared before the inner try so the recovery path can reuse the same service context to
    // obtain a KnowledgeCenterService.
    ServiceContext serviceContext = null;
    ContentService contentService = null;
    try
    {
      serviceContext = WebServiceContextFactory.getServiceContext(request);
      contentService = ServiceLocator.getContentService(serviceContext);
      Content[] kcs = null;
      try
      {
        kcs = getPersonalAndTeams(contentService);        
      }
      catch (InvalidPersonalContentException e) 
      {
        // InvalidPersonalContentException leads to creating the private knowledge center and
        // repeating the query once. A second failure is not retried again.
        LOG.info("Creating personal content exception", e);
        KnowledgeCenterService knowledgeCenterService = ServiceLocator
            .getKnowledgeCenterService(serviceContext);
        knowledgeCenterService.createPrivateKnowledgeCenter();
        kcs = getPersonalAndTeams(contentService);        
      }
      
      // The flags line up with kcs by index.
      Boolean[] kcsHaveChildren         = contentService.haveChildren(kcs);  
      Node[] nodes = new Node[kcs.length];
      for (int i=0; i< kcs.length; i++)
      {
        nodes[i] = new Node(kcs[i], kcsHaveChildren[i].booleanValue());
      }
      return nodes;
    }
    catch (AppianException e)
    {
      LOG.error(e.getMessage(), e);
      return null;
    }
      
  }

  /**
   * Unlike the other child queries in these builders, this one takes no parent id. It starts at
   * offset 0, uses getResultsLimit from NodeBuilder as the page size, and sorts by name in
   * ascending order.
   */
  private Content[] getPersonalAndTeams(ContentService contentService)
  	throws InvalidPersonalContentException
  {
    return (Content[]) contentService.
    getPersonalAndTeamsPaging(new ContentFilter(4),  
                      0,
                      getResultsLimit(),
                      COLUMN_NAME,
                      Constants.SORT_ORDER_ASCENDING)
                      .getResults();
  }
}
