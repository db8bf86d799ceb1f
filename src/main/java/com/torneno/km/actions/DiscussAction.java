/*
 * Opens the discussion forum tied to a document or folder, creating the forum on first use. A
 * document id in the form takes precedence over a folder id. The chosen item supplies its stored
 * forum id and an exit URL, which is saved in the session as "forumExitURL". If no forum exists, a
 * public forum without anonymous posting is built with a localized name, linked to the item,
 * credited to the current portal user, and created through the discussion metadata service. Its
 * new id is then written back onto the item. The action finally forwards to the "success" path
 * with a forumId parameter.
 */
package com.torneno.km.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.forums.util.ForumUtils;
import com.torneno.i18n.LocaleUtils;
import com.torneno.km.forms.GenericForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.forums.DiscussionMetadataCoreService;
import com.torneno.suiteapi.forums.Forum;
import com.torneno.suiteapi.web.portal.PortalState;
import com.torneno.util.BundleUtils;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class DiscussAction extends BaseViewAction {

    private static final String LOG_NAME = DiscussAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);

    /**
     * The text bundle name is derived from this class's full name.
     */
    private static final String TEXT_BUNDLE = "text.java." + LOG_NAME;
    private static final String FORUM_NAME_DOC_KEY = "message.forum_name_doc";
    private static final String FORUM_NAME_FOL_KEY = "message.forum_name_fol";

    /**
     * The target id is appended to these URLs to form the forum's exit link.
     */
    private static final String BASE_KM_KC_URL = "/knowledge/ViewKnowledgeCenterContents.do?id=";
    private static final String BASE_KM_FOL_URL = "/knowledge/ViewFolderContents.do?id=";

    /*
     * (non-Javadoc)
     * @see
     * com.torneno.common.struts.BaseViewAction#main(org.apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {

        DocumentService ds = null;
        FolderService fs = null;

        DiscussionMetadataCoreService dmcs = null;

        GenericForm form = (GenericForm) actionForm;
        // This stays null until the forum path is computed, so the catch block can tell whether it
        // can still send the user to the forum.
        String forward = null;
        String exit = null;
        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            ds = ServiceLocator.getDocumentService(sc);
            fs = ServiceLocator.getFolderService(sc);

            dmcs = ServiceLocator.getDiscussionMetadataCoreService(sc);

            HttpSession session = request.getSession();

            // get document or folder metadata
            Document doc = null;
            Folder fol = null;

            Long forumId = null;

            // When both ids are set, the document wins and the folder id is ignored.
            if (form.getDocumentId() != null) {
                doc = ds.getDocument(form.getDocumentId());

                if (doc == null) {
                    // A NullPointerException is used as a signal here; the generic catch turns it
                    // into the discuss error.
                    throw new NullPointerException("Document is null");
                }

                // Leaving a document's forum returns to the folder that contains the document.
                exit = BASE_KM_FOL_URL + doc.getFolderId();

                forumId = doc.getForum();
            } else if (form.getFolderId() != null) {
                fol = fs.getFolder(form.getFolderId());

                if (fol == null) {
                    throw new NullPointerException("Folder is null");
                }

                forumId = fol.getForum();

                // A folder with a parent returns to that parent, while a top-level folder returns
                // to its knowledge center.
                if (fol.getParentFolderId() != null) {
                    exit = BASE_KM_FOL_URL + fol.getParentFolderId();
                } else {
                    exit = BASE_KM_KC_URL + fol.getKnowledgeCenterId();
                }
            } else {
                throw new NullPointerException("Document and Folder are both null");
            }

            // no forum for this document, folder; create one if possible
            if (forumId == null || forumId.longValue() == 0) {

                // set up forum object
                Forum forum = new Forum();

                Locale currentLocale = LocaleUtils.getCurrentLocale(request);
                ResourceBundle bundle = BundleUtils.getBundle(TEXT_BUNDLE, currentLocale);
                String forumName = null;

                if (doc != null) {
                    // The document forum name is filled with the document name and its last
                    // modifier; the folder variant below uses the folder name and its creator.
                    forumName = BundleUtils.getText(bundle, FORUM_NAME_DOC_KEY, new Object[]{doc.getName(),
                            doc.getLastUserToModify()});
                    // A one-element related array links the new forum back to the document.
                    LocalObject[] relateds = new LocalObject[1];
                    relateds[0] = new LocalObject(doc);
                    forum.setRelateds(relateds);
                } else if (fol != null) {
                    forumName = BundleUtils.getText(bundle, FORUM_NAME_FOL_KEY, new Object[]{fol.getName(),
                            fol.getCreator()});
                    LocalObject[] relateds = new LocalObject[1];
                    relateds[0] = new LocalObject(fol);
                    forum.setRelateds(relateds);
                }

                forum.setName(forumName);
                forum.setPublicForum(true);
                forum.setAllowAnonymousPosting(false);

                Timestamp date = new Timestamp(System.currentTimeMillis());
                forum.setDateCreated(date);

                PortalState ps = new PortalState(request);
                forum.setCreator(ps.getUser().getUsername());

                // create forum
                forumId = dmcs.createForum(forum);

                if (doc != null) {
                    // The new id is saved on the document so later requests find this forum
                    // instead of creating another one.
                    doc.setForum(forumId);
                    ds.updateForumForDocument(doc);
                } else if (fol != null) {
                    fol.setForum(forumId);
                    fs.updateForumForFolder(fol);
                }
            }
            // The id is turned into text by concatenation; for example, forum 42 becomes the
            // forumId parameter value "42".
            forward = ForumUtils.getForward(mapping, "success", "forumId", "" + forumId).getPath();
            // The exit URL is stored only after the forward path exists, so a failure before this
            // point leaves the session value unchanged.
            session.setAttribute("forumExitURL", exit);
            return new ActionForward(forward);
        } catch (Exception e) {
            LOG.error(e, e);
            addError(request, new ActionError("error.discuss.document"));
            // Forward is non-null only if the failure happened after the path was computed, so the
            // user still reaches the forum with the error attached.
            if (forward != null) {
                return new ActionForward(forward);
            }
        }
        return mapping.findForward("error");
    }
}
