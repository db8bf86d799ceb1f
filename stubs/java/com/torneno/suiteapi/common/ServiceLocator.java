// Stand-in for the platform: hands out services bound to a service context.
package com.torneno.suiteapi.common;

import com.torneno.content.ExtendedContentService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.CommunityService;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.collaboration.ReportingService;
import com.torneno.suiteapi.collaboration.StatisticsService;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentStatisticsService;
import com.torneno.suiteapi.forums.DiscussionMetadataCoreService;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.suiteapi.portal.PageService;
import com.torneno.suiteapi.portal.PortalNotificationService;

public final class ServiceLocator {
  private ServiceLocator() { }

  /** A context of the first document administrator of the user list. */
  public static ServiceContext getAdministratorServiceContext() {
    return new ServiceContext(Engine.adminUsername(), null);
  }

  public static ContentService getContentService(ServiceContext sc) { return new ContentService(sc); }
  public static FolderService getFolderService(ServiceContext sc) { return new FolderService(sc); }
  public static DocumentService getDocumentService(ServiceContext sc) { return new DocumentService(sc); }
  public static CommunityService getCommunityService(ServiceContext sc) { return new CommunityService(sc); }
  public static KnowledgeCenterService getKnowledgeCenterService(ServiceContext sc) { return new KnowledgeCenterService(sc); }
  public static StatisticsService getStatisticsService(ServiceContext sc) { return new StatisticsService(sc); }
  public static ReportingService getReportingService(ServiceContext sc) { return new ReportingService(sc); }
  public static ContentStatisticsService getContentStatisticsService(ServiceContext sc) { return new ContentStatisticsService(sc); }
  public static DiscussionMetadataCoreService getDiscussionMetadataCoreService(ServiceContext sc) { return new DiscussionMetadataCoreService(sc); }
  public static PortalNotificationService getPortalNotificationService(ServiceContext sc) { return new PortalNotificationService(sc); }
  public static PageService getPageService(ServiceContext sc) { return new PageService(sc); }
  public static UserService getUserService(ServiceContext sc) { return new UserService(sc); }
  public static GroupService getGroupService(ServiceContext sc) { return new GroupService(sc); }

  /** By name; "extended-content-service" is the only one the module asks for. */
  public static Object getService(ServiceContext sc, String name) {
    if ("extended-content-service".equals(name)) return new ExtendedContentService(sc);
    throw new IllegalArgumentException("Unknown service " + name);
  }
}
