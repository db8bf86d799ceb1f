/*
 * Sends a notification linking to the documents chosen in the form. The sender is the user name of
 * the User stored in session attribute "upfs". getNotificationAttributes loads the current
 * versions sorted by name, localizes them, groups them by parent, and serializes the per-parent
 * details to JSON. It adds these to the subject, message, sender, send time and document count.
 * The portal notification service then delivers type "SEND_LINK" to the form's users and groups
 * under the application name from the collaboration configuration.
 */
package com.torneno.km.actions;

import com.torneno.ac.CollaborationConfiguration;
import com.torneno.ac.util.AdminUtil;
import com.torneno.common.JSONUtils;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.forums.grid.SearchForumsGrid;
import com.torneno.km.forms.SendLinkToDocumentForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidNotificationTypeException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.portal.PortalNotificationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class DocumentSendLinkAction extends BaseUpdateAction {

    /**
     * The configuration is fetched once when the class loads and shared by all requests.
     */
    private static final CollaborationConfiguration config = (CollaborationConfiguration) ConfigurationFactory.getConfiguration(CollaborationConfiguration.class);

    private static final String LOGNAME = SearchForumsGrid.class.getName();
    private static final Logger LOG = Logger.getLogger(LOGNAME);

    public ActionForward main(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {

        SendLinkToDocumentForm slf = (SendLinkToDocumentForm) actionForm;
        Long[] ids = slf.getDocIdsArray();

        HttpSession currentSession = request.getSession();
        User currentUser = (User) currentSession.getAttribute("upfs");
        String userName = currentUser.getUsername();

        Map notificationAttributes;
        try {
            // Attributes are built before the notification service is obtained, so a failure here
            // stops the action before anything is sent.
            notificationAttributes = getNotificationAttributes(request, ids, slf.getSubject(), slf.getMsg(), userName);
        } catch (PrivilegeException e) {
            LOG.error("Couldn't retrieve documents "+"("+StringUtils.join(ids, ',')+"). username: " + userName, e);
            return mapping.findForward("error");
        } catch (Exception e) {
            LOG.error(e, e);
            return mapping.findForward("error");
        }

        final String appName = config.getNotificationCollaboration();
        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        PortalNotificationService pns = ServiceLocator.getPortalNotificationService(sc);

        try {
            pns.notify(slf.getUsersArray(), slf.getGroupsArray(), appName, "SEND_LINK", notificationAttributes);
        } catch (InvalidNotificationTypeException inte) {

            LOG.error(inte, inte);
            return mapping.findForward("error");
        }

        return mapping.findForward("success");
    }

    public Map getNotificationAttributes(HttpServletRequest request, Long[] ids, String subject, String message, String sender) throws PrivilegeException,
            Exception {
        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        ContentService cs = ServiceLocator.getContentService(sc);

        // Current versions are requested sorted ascending by the name column, so documents inside
        // each group keep name order.
        ResultPage results = cs.getVersionsPaging(ids, Content.VERSION_CURRENT, 0, -1, ContentConstants.COLUMN_NAME, Constants.SORT_ORDER_ASCENDING);
        Content[] docs = (Content[]) results.getResults();
        // Names are localized in the array before they are read into the attributes.
        cs.localize(docs);

        Map notificationAttributes = new HashMap();

        Map docsInfo = getDocsInfo(request, cs, docs);
        // If serialization throws IllegalArgumentException, "{}" is kept and the notification is
        // still sent with empty document info.
        String jsonDocsInfo = "{}";
        try {
            jsonDocsInfo = JSONUtils.toJSON(docsInfo, sc);
        } catch (IllegalArgumentException e) {
            LOG.error("Could not serialize notification attributes: " + e);
        }

        notificationAttributes.put("docsInfo", jsonDocsInfo);
        notificationAttributes.put("subject", subject);
        notificationAttributes.put("message", message);
        notificationAttributes.put("sender", sender);
        notificationAttributes.put("timesent", AdminUtil.getCurrentTime());
        // This counts every document returned, not the number of parent groups.
        notificationAttributes.put("numDocs", new Integer(docs.length));
        return notificationAttributes;
    }


    /**
     * Groups the documents by parent id, then maps each parent id to its attribute map. For
     * example, A(parent 7), B(parent 9) and C(parent 7) become {7:[A,C], 9:[B]}. Any exception
     * while building the attributes yields an empty map instead.
     */
    private Map getDocsInfo(HttpServletRequest request, ContentService contentService, Content[] docs) {
        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        Map contentMap = new HashMap();
        for (int i = 0; i < docs.length; i++) {
            Long parentId = docs[i].getParent();
            List sameParent = null;
            if ((sameParent = (List) contentMap.get(parentId)) != null) {
                sameParent.add(docs[i]);
            } else {
                // parentId has not yet been added
                List l = new ArrayList();
                l.add(docs[i]);
                contentMap.put(parentId, l);
            }
        }
        Iterator iterator;
        Map notificationAttrs = new HashMap();
        try {
            for (iterator = contentMap.keySet().iterator(); iterator.hasNext();) {
                Long parentId = (Long) iterator.next();
                List docsByParent = (List) contentMap.get(parentId);
                // Get common items for a single parent
                for (int i = 0; i < docsByParent.size(); i++) {

                    List fileTrail = getFileBreadcrumbTrail(request, contentService, (Content) docsByParent.get(i));
                    notificationAttrs.put(parentId, getDocsAttributes(sc, docsByParent, fileTrail));
                }
            }
            return notificationAttrs;
        } catch (Exception e) {
            LOG.error("Could not populate notification attributes", e);
            return new HashMap();
        }
    }

    /**
     * Returns a one-element list holding a {link path, parent name} pair for the content's
     * immediate parent.
     */
    protected List getFileBreadcrumbTrail(HttpServletRequest request, ContentService contentService, Content content) throws Exception {

        List path = new ArrayList();

        path.add(new String[]{getPathToContent(content.getParentType(), content.getParent()), content.getParentName()});
        return path;
    }

    /**
     * Types 2, 4, 8, 12 and 16 map to "/content/" plus the id; for example, type 16 with id 55
     * gives "/content/55". Any other type gives "".
     */
    private String getPathToContent(Integer contentType, Long contentId) {
        switch (contentType.intValue()) {
            case 2:
            case 4:
            case 8:
            case 12:
            case 16:
                return "/content/" + contentId.longValue();
            default:
        }
        return "";

    }

    /**
     * Builds parallel arrays with one slot per document, where index i always refers to the same
     * document. It returns null for a null or empty list, which groups built by getDocsInfo never
     * are, since each holds at least one document.
     */
    private Map getDocsAttributes(ServiceContext serviceContext, List docs, List fileTrail) {
        int numDocs = 0;
        if (docs != null&&(numDocs=docs.size())>0) {
            String[] docIds = new String[numDocs];
            String[] docExts = new String[numDocs];
            String[] docNames = new String[numDocs];
            String[] docDescs = new String[numDocs];
            for (int i = 0; i < numDocs; i++) {
                Content doc = (Content) docs.get(i);
                // 1 is the document content type
                if (1 == doc.getType().intValue()) {
                    // Only type-1 content gets an extension; for other types the slot at this
                    // index stays null.
                    docExts[i] = ((Document) doc).getExtension();
                }
                docNames[i] = doc.getName();
                docIds[i] = doc.getId().toString();
                docDescs[i] = doc.getDescription();
            }
            Map attributesMap = new HashMap();
            attributesMap.put("docId", docIds);
            attributesMap.put("doext", docExts);
            attributesMap.put("doname", docNames);
            attributesMap.put("ddesc", docDescs);
            attributesMap.put("fileTrail", fileTrail);
            return attributesMap;
        }
        return null;

    }
}
