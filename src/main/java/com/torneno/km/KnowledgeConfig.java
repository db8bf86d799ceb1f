package com.torneno.km;

import com.torneno.common.config.ConfigObject;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

import org.apache.log4j.Logger;

/**
 * Knowledge Configuration - caches the id of the KnowledgeRoot folder and
 * stores it as the "knowledgeRoot" system id when none is set yet.
 */
public class KnowledgeConfig extends ConfigObject implements ContentConstants {

    private static final String LOG_NAME = KnowledgeConfig.class.getName();    
    private static final Logger LOG = Logger.getLogger(LOG_NAME);

    private Long knowledgeRootId;

    /**
     * Runs as the administrator, so the lookup and the system id write do not depend on the
     * current user's rights.
     */
    public void finish() throws Exception {
    	ServiceContext sc = ServiceLocator.getAdministratorServiceContext();
        ContentService cs = ServiceLocator.getContentService(sc);

        Long knowledgeRootId = cs.getIdByUuid("SYSTEM_COMMUNITY_ROOT");
        // Register the root folder under its system id if it is missing
        if (cs.getSystemId("knowledgeRoot") == null) {
        	try {
        		// A failure here is only logged; the id is still cached below so callers of
        		// getKnowledgeRootId get a value.
        		cs.setSystemId("knowledgeRoot", knowledgeRootId);
        	} catch (Exception e) {
        		LOG.error("Could not set Knowledge Root to knowledgeRoot", e);
        	}
        }
        // Cached even when the system id already existed, so later reads skip the content service
        // lookup.
        setKnowledgeRootId(knowledgeRootId);
    }
 

    public void setKnowledgeRootId(Long knowledgeRootId) {
        this.knowledgeRootId = knowledgeRootId;
    }

    /**
     * Lazily resolves the root id when finish has not run or the cached value was cleared with
     * null.
     */
    public Long getKnowledgeRootId() {
        // look the id up if it has not been set yet
        if (knowledgeRootId == null) {
            ServiceContext sc = ServiceLocator.getAdministratorServiceContext();
            ContentService cs = ServiceLocator.getContentService(sc);

            knowledgeRootId = cs.getIdByUuid("SYSTEM_COMMUNITY_ROOT");
        }
        return knowledgeRootId;
    }

}
