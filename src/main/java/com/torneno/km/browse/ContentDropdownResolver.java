/*
 * Resolves browse dropdown entries by loading content items and their parents through the caller's
 * content service. Document and knowledge folder results get their name and description passed
 * through the locale-based localizer before they are returned. Any failure is logged and returns
 * null, so a caller gets null both at the top of the hierarchy and on error.
 */
package com.torneno.km.browse;

import com.torneno.asi.components.browse.DropdownResolver;
import com.torneno.process.analytics2.ArfFileFolderLocalizer;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import org.apache.log4j.Logger;

public class ContentDropdownResolver implements DropdownResolver {
  private static final String LOG_NAME = ContentDropdownResolver.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  public Object getParent(ServiceContext sc, Object object) {
    try {
      ContentService cs = ServiceLocator.getContentService(sc);
      // A non-Content argument throws ClassCastException here, which the outer catch logs before
      // it returns null.
      Content child = (Content) object;
      // check to see if we are at the top of the hierarchy
      if (child.getId().equals(child.getParent())) {
        return null;
      }
      Content parent;
      try {
        parent = cs.getContent(child.getParent());
        // Localize any Arf Content names
        if (parent instanceof Document || parent instanceof KnowledgeFolder) {
          ArfFileFolderLocalizer localizer = new ArfFileFolderLocalizer(sc.getLocale());
          // The localized text is written back onto the fetched object, so the caller receives it
          // already localized.
          parent.setName(localizer.localizeIfNecessary(parent.getName()));
          parent.setDescription(localizer.localizeIfNecessary(parent.getDescription()));
        }
        return parent;
      } catch (InvalidContentException e) {
        // parent could not be retrieved, so don't show it
        return null;
      }
    } catch (Exception e) {
      LOG.error(e, e);
      return null;
    }
  }

  public Object getObject(ServiceContext sc, String id) {
    try {
      ContentService cs = ServiceLocator.getContentService(sc);
      // A null or non-numeric id makes the Long constructor throw, which is logged before null is
      // returned.
      Content c = cs.getContent(new Long(id));
      // Localize any Arf Content names
      if (c instanceof Document || c instanceof KnowledgeFolder) {
        ArfFileFolderLocalizer localizer = new ArfFileFolderLocalizer(sc.getLocale());
        c.setName(localizer.localizeIfNecessary(c.getName()));
        c.setDescription(localizer.localizeIfNecessary(c.getDescription()));
      }
      return c;
    } catch (Exception e) {
      LOG.error(e, e);
      return null;
    }
  }
}
