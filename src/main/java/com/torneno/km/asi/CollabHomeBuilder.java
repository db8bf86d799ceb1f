/*
 * Builds the collaboration home node of a navigation hierarchy. Its own node is a CollabHome bean
 * whose name is localized text. Its children are always exactly two nodes, produced by
 * PublicCommunitiesBuilder and PersonalCollabBuilder.
 */
package com.torneno.km.asi;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.asi.components.hierarchy.beans.CollabHome;
import com.torneno.i18n.LocaleUtils;
import com.torneno.util.BundleUtils;

import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CollabHomeBuilder extends NodeBuilder
{

  /* (non-Javadoc)
   * @see com.torneno.asi.components.hierarchy.NodeBuilder#buildCurrentNode(javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    
    Locale locale = LocaleUtils.getCurrentLocale(request);
    // The name is looked up for the locale of the current request, so each user sees it in their
    // own language.
    String collabHomeName = BundleUtils.getText(CollabHomeBuilder.class, locale, "message.ac.collabhome");
    CollabHome comm = new CollabHome();
    comm.setId(nodeId);
    comm.setName(collabHomeName);
    return new Node(comm);
  }

  /* (non-Javadoc)
   * @see com.torneno.asi.components.hierarchy.NodeBuilder#buildChildren(javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public Node[] buildChildren(HttpServlet servlet, HttpServletRequest request, String nodeId)
  {
    /*
     * Return a node array containing two elements: Public Communities and My Collaboration Space
     */
    // Public Communities
    PublicCommunitiesBuilder publicBuilder = new PublicCommunitiesBuilder();
    // Both child builders receive this node's own nodeId. Their buildCurrentNode methods only fill
    // beans with localized names and make no service calls.
    Node pub = publicBuilder.buildCurrentNode(servlet, request, nodeId);
    
    // My Collaboration Space
    PersonalCollabBuilder privateBuilder = new PersonalCollabBuilder();
    Node priv = privateBuilder.buildCurrentNode(servlet, request, nodeId);
    
    // The order is fixed: the public node comes first, then the personal one.
    return new Node[] {pub, priv};
  }

}
