// Stand-in for the platform: portal notifications, stored per recipient (groups expanded to their members).
package com.torneno.suiteapi.portal;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.exceptions.InvalidNotificationTypeException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.personalization.User;
import java.sql.Timestamp;
import java.util.*;

public class PortalNotificationService {
    private static final Map<String, List<Notification>> INBOX = new HashMap<>();
    private final String user;

    /** One notification as its recipient sees it. */
    public static class Notification {
        private final String sender, application, type;
        private final Map<Object, Object> attributes;
        private final Timestamp sent = Engine.now();

        Notification(String sender, String application, String type, Map<?, ?> attributes) {
            this.sender = sender;
            this.application = application;
            this.type = type;
            this.attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        }

        public String getSender() { return sender; }
        public String getApplication() { return application; }
        public String getType() { return type; }
        public Map<Object, Object> getAttributes() { return attributes; }
        public Timestamp getSent() { return sent; }
    }

    public PortalNotificationService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

    /**
     * Sends one notification to each named user and each member of the groups (group id = position + 1
     * in Engine.groups()), once per recipient.
     */
    public void notify(String[] users, Long[] groupIds, String application, String type, Map attributes) {
        if (application == null || application.trim().isEmpty() || type == null || type.trim().isEmpty()) {
            throw new InvalidNotificationTypeException("No notification type " + application + "/" + type);
        }
        Set<String> to = new TreeSet<>();
        for (String u : users == null ? new String[0] : users) {
            if (Engine.user(u) == null) throw new InvalidUserException("No user " + u);
            to.add(u);
        }
        List<String> groups = Engine.groups();
        for (Long g : groupIds == null ? new Long[0] : groupIds) {
            if (g == null || g < 1 || g > groups.size()) throw new IllegalArgumentException("No group " + g);
            for (User u : Engine.users()) if (Engine.groupsOf(u.getUsername()).contains(groups.get(g.intValue() - 1))) to.add(u.getUsername());
        }
        synchronized (INBOX) {
            for (String u : to) INBOX.computeIfAbsent(u, k -> new ArrayList<>()).add(new Notification(user, application, type, attributes));
        }
    }

    /** The notifications sent to the context's user, oldest first. */
    public List<Notification> getNotifications() {
        synchronized (INBOX) { return new ArrayList<>(INBOX.getOrDefault(user, Collections.emptyList())); }
    }
}
