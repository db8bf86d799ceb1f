/*
 * Builds the display settings the web layer reads from this config. It loads the custom text
 * bundle for the suite's bootstrap locale and copies five of its strings into attributes. It then
 * looks up the root folder's id by its UUID and stores it as an attribute too.
 */
package com.torneno.km;

import com.torneno.common.config.WebConfigObject;
import com.torneno.services.ServiceContext;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.util.BundleUtils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Knowledge Core Configuration
 */
public class KnowledgeWebConfig extends WebConfigObject implements ContentConstants {
    
    private static final String CUSTOM_TEXT_BUNDLE = "appian.ac.ac-custom";

    public void finish() throws Exception {
    	
        // The locale comes from the suite configuration, not from any request, so these attribute
        // values are the same for every user.
        Locale locale = (((SuiteConfiguration)ConfigurationFactory.getConfiguration(SuiteConfiguration.class)).getBootstrapLocale());
        ResourceBundle customBundle = BundleUtils.getBundle(CUSTOM_TEXT_BUNDLE, locale);
        
        // A key missing from the bundle makes getString throw, and finish then fails before any
        // later attribute is set.
        setAttribute("compname", customBundle.getString("ac.companyName"));
        setAttribute("collababbrv", customBundle.getString("ac.collabAbbrv"));
        setAttribute("privateSec", customBundle.getString("ac.privateSecName"));
        setAttribute("dept", customBundle.getString("ac.deptName"));
        setAttribute("depts", customBundle.getString("ac.deptsName"));
        // The lookup uses the administrator context, so it does not depend on what the current
        // user may see.
        ServiceContext sc = ServiceLocator.getAdministratorServiceContext();
        ContentService cs = ServiceLocator.getContentService(sc);

        Long knowledgeRootId = cs.getIdByUuid("SYSTEM_COMMUNITY_ROOT");
        setAttribute("knowledgeRoot", knowledgeRootId);
    }
}
