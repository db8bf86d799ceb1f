// Stand-in for the platform: the in-memory content engine behind every service.
package com.torneno.suiteapi.common;

import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.personalization.User;
import java.io.File;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.*;

public final class Engine {
  /** The group every known user is in. */
  public static final String EVERYONE = "everyone";
  public static final long DEFAULT_QUOTA = 100L * 1024 * 1024;
  private static final long DAY = 24L * 60 * 60 * 1000;
  private static final Map<Long, Content> STORE = new TreeMap<Long, Content>();
  private static final Map<String, Set<Long>> FAVORITES = new HashMap<String, Set<Long>>();
  private static final Map<String, Long> SYSTEM_IDS = new HashMap<String, Long>();
  private static final Map<String, Long> QUOTAS = new HashMap<String, Long>();
  private static final Map<String, User> USERS = new TreeMap<String, User>();
  private static final List<Event> EVENTS = new ArrayList<Event>();
  private static long nextId = 1;

  /** An upload, version, download or knowledge center entry. */
  public static final class Event {
    public final String kind, username;
    public final Long contentId;
    public final Timestamp when = now();
    Event(String kind, String username, Long contentId) {
      this.kind = kind; this.username = username; this.contentId = contentId;
    }
  }

  static {
    Properties p = new Properties();
    try (InputStream in = Engine.class.getResourceAsStream("/users.properties")) {
      p.load(in);
    } catch (Exception e) {
      throw new IllegalStateException("users.properties not loadable", e);
    }
    // username=first name,last name,groups (space separated),document administrator
    for (String name : p.stringPropertyNames()) {
      String[] f = p.getProperty(name).split(",", -1);
      USERS.put(name, new User(name, f[0].trim(), f[1].trim(), f[2].trim().split("\\s+"),
          Boolean.parseBoolean(f[3].trim())));
    }
    root("Knowledge", "SYSTEM_COMMUNITY_ROOT");   // id 1 = KNOWLEDGE_ROOT
    root("Communities", null);                    // id 2 = COMMUNITY_ROOT
  }

  private Engine() { }

  /** Roots: system (visibility 4), readable by everyone, nothing above them. */
  private static void root(String name, String uuid) {
    Community c = new Community();
    c.setName(name);
    c.setUuid(uuid);
    c.setVisibility(5);
    c.getRoleMap().setInherit(false);
    c.getRoleMap().addActor("readers", "groups", EVERYONE);
    add(c);
  }

  public static Timestamp now() { return new Timestamp(System.currentTimeMillis()); }

  /** The stored object, or null. */
  public static synchronized Content get(Long id) { return id == null ? null : STORE.get(id); }

  /** Assigns id, uuid and timestamps, and stores the object itself. */
  public static synchronized Long add(Content c) {
    c.setId(nextId++);
    if (c.getCreatedTimestamp() == null) c.setCreatedTimestamp(now());
    c.setUpdatedTimestamp(c.getCreatedTimestamp());
    if (c.getUuid() == null) c.setUuid(UUID.randomUUID().toString());
    STORE.put(c.getId(), c);
    return c.getId();
  }

  /** The content with this uuid, or null. */
  public static synchronized Content byUuid(String uuid) {
    for (Content c : STORE.values()) if (c.getUuid() != null && c.getUuid().equals(uuid)) return c;
    return null;
  }

  /** Active children, in id order. */
  public static synchronized List<Content> children(Long parentId) {
    List<Content> l = new ArrayList<Content>();
    for (Content c : STORE.values()) if (c.isActive() && parentId != null && parentId.equals(c.getParent())) l.add(c);
    return l;
  }

  /** Everything below the content, active or not, parents before children. */
  public static synchronized List<Content> descendants(Long id) {
    List<Content> l = new ArrayList<Content>();
    for (Content c : STORE.values()) {
      if (id != null && id.equals(c.getParent())) {
        l.add(c);
        l.addAll(descendants(c.getId()));
      }
    }
    return l;
  }

  /** The own role map united, while the content inherits, with the parent's effective map. */
  public static synchronized ContentRoleMap effectiveRoleMap(Content c) {
    ContentRoleMap m = c.getRoleMap().copy();
    Content p = get(c.getParent());
    if (c.isInheritSecurity() && p != null) m.addAll(effectiveRoleMap(p));
    return m;
  }

  /** Level from the role maps alone (no document-administrator override). */
  public static synchronized int roleLevel(String username, Content c) {
    return effectiveRoleMap(c).levelFor(username, groupsOf(username));
  }

  /** 0 none, 1 reader, 2 author, 3 administrator; a document administrator has 3 everywhere. */
  public static synchronized int accessLevel(String username, Long id) {
    Content c = get(id);
    if (c == null) return 0;
    return isDocAdmin(username) ? 3 : roleLevel(username, c);
  }

  /** The stored content if it exists, is active (or the user is a document admin) and its type is in the mask. */
  public static synchronized Content find(String username, Long id, int typeMask, int minLevel) {
    Content c = get(id);
    if (c == null || (!c.isActive() && !isDocAdmin(username)) || (c.getType() & typeMask) == 0) {
      throw new InvalidContentException("No content " + id + " of type mask " + typeMask);
    }
    if (accessLevel(username, id) < minLevel) {
      throw new PrivilegeException(username + " needs access level " + minLevel + " on content " + id);
    }
    return c;
  }

  /**
   * Creates content for a user: the parent must fit the type and give level 2 (1 for a personal
   * knowledge center under the knowledge root); the creator administers a new community or
   * knowledge center; a personal one does not inherit; a document gets its expiration and first
   * version. Stores the object itself.
   */
  public static synchronized Long create(String username, Content c, Integer uniqueness) {
    if (c.getName() == null || c.getName().trim().isEmpty() || c.getType() == null) {
      throw new InvalidContentException("Content needs a name and a type");
    }
    int t = c.getType();
    if (t == 4 && !ContentConstants.KNOWLEDGE_ROOT.equals(c.getParent())) {
      throw new InvalidContentException("A personal knowledge center belongs under the knowledge root");
    }
    Content parent = find(username, c.getParent(), t <= 2 ? 14 : 16, t == 4 ? 1 : 2);
    if (ContentConstants.UNIQUE_FOR_PARENT.equals(uniqueness)) {
      for (Content s : children(parent.getId())) {
        if (s.getName().equalsIgnoreCase(c.getName().trim())) {
          throw new InsufficientNameUniquenessException("Name taken in " + parent.getId() + ": " + c.getName());
        }
      }
    }
    if (t == 1 && spaceUsed(username) + c.getSize() > spaceAvailable(username)) {
      throw new StorageLimitException("Storage limit of " + username + " reached");
    }
    c.setCreator(username);
    c.setActive(true);
    if (t >= 4) c.getRoleMap().addActor("administrators", "users", username);
    if (t == 4) c.getRoleMap().setInherit(false);
    Long id = add(c);
    if (c instanceof Document) {
      Document d = (Document) c;
      if (d.getExpirationTimestamp() == null) d.setExpirationTimestamp(expiry(d, d.getCreatedTimestamp()));
      if (d.getVersions().isEmpty()) {
        d.setVersionId(1);
        d.getVersions().add(d.snapshot());
      }
    }
    return id;
  }

  /** The knowledge center holding the content (or the content itself), or null. */
  public static synchronized KnowledgeCenter knowledgeCenterOf(Content c) {
    for (; c != null; c = get(c.getParent())) if (c instanceof KnowledgeCenter) return (KnowledgeCenter) c;
    return null;
  }

  /** base + the expiration days of the enclosing knowledge center, or null when it sets none. */
  public static synchronized Timestamp expiry(Content c, Timestamp base) {
    KnowledgeCenter kc = knowledgeCenterOf(c);
    Integer days = kc == null ? null : kc.getExpirationDays();
    return days == null || days <= 0 ? null : new Timestamp(base.getTime() + days * DAY);
  }

  /** Active documents below the content whose expiration has passed. */
  public static synchronized List<Content> expired(Long id) {
    List<Content> l = new ArrayList<Content>();
    for (Content c : descendants(id)) {
      if (c.isActive() && c.getType() == 1 && c.getExpirationTimestamp() != null
          && !now().before(c.getExpirationTimestamp())) l.add(c);
    }
    return l;
  }

  /** Live, mutable set of a user's favorite content ids. */
  public static synchronized Set<Long> favorites(String username) {
    return FAVORITES.computeIfAbsent(username, u -> new TreeSet<Long>());
  }

  public static synchronized Long systemId(String name) { return SYSTEM_IDS.get(name); }
  public static synchronized void setSystemId(String name, Long id) { SYSTEM_IDS.put(name, id); }

  public static synchronized long spaceAvailable(String username) {
    Long q = QUOTAS.get(username);
    return q == null ? DEFAULT_QUOTA : q;
  }
  public static synchronized void setSpaceAvailable(String username, long bytes) { QUOTAS.put(username, bytes); }

  /** Bytes of every version of the active documents the user created. */
  public static synchronized long spaceUsed(String username) {
    long sum = 0;
    for (Content c : STORE.values()) {
      if (c instanceof Document && c.isActive() && c.getCreator() != null && c.getCreator().equals(username)) {
        for (Document v : ((Document) c).getVersions()) sum += v.getSize();
      }
    }
    return sum;
  }

  public static synchronized User user(String username) { return username == null ? null : USERS.get(username); }
  public static synchronized Collection<User> users() { return new ArrayList<User>(USERS.values()); }

  public static synchronized boolean isDocAdmin(String username) {
    User u = user(username);
    return u != null && u.isDocAdmin();
  }

  /** The user's groups plus EVERYONE; none for an unknown user. */
  public static synchronized Set<String> groupsOf(String username) {
    Set<String> g = new HashSet<String>();
    User u = user(username);
    if (u != null) {
      g.addAll(Arrays.asList(u.getGroups()));
      g.add(EVERYONE);
    }
    return g;
  }

  /** The first document administrator of the user list. */
  public static synchronized String adminUsername() {
    for (User u : USERS.values()) if (u.isDocAdmin()) return u.getUsername();
    throw new IllegalStateException("users.properties names no document administrator");
  }

  /** Where document files live: system property km.data.dir, default target/km-data. */
  public static File dataDir() {
    File d = new File(System.getProperty("km.data.dir", "target/km-data"));
    d.mkdirs();
    return d;
  }

  public static synchronized void record(String kind, String username, Long contentId) {
    EVENTS.add(new Event(kind, username, contentId));
  }
  public static synchronized List<Event> events() { return new ArrayList<Event>(EVENTS); }

  /** Every group name (EVERYONE included), sorted; a group's id is its position + 1. */
  public static synchronized List<String> groups() {
    Set<String> g = new TreeSet<String>();
    for (String u : USERS.keySet()) g.addAll(groupsOf(u));
    return new ArrayList<String>(g);
  }
}
