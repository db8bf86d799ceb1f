// Stand-in for the platform: the content service of the signed-in user, over the engine's store.
package com.torneno.suiteapi.content;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.Engine;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidPersonalContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import java.sql.Timestamp;
import java.util.*;

/** Reading needs access level 1, changing 2, security and administration 3. */
public class ContentService implements ContentConstants {
  private final String user;

  public ContentService(ServiceContext sc) { user = sc.getIdentity().getIdentity(); }

  private Content find(Long id, int typeMask, int level) { return Engine.find(user, id, typeMask, level); }

  private boolean readable(Content c) { return Engine.accessLevel(user, c.getId()) >= 1; }

  /** Sorted (name, description, creator, else id order), paged (count < 0: all) copies. */
  private ResultPage page(List<Content> l, int start, int count, Integer column, Integer order) {
    l = new ArrayList<Content>(l);
    if (COLUMN_NAME.equals(column) || COLUMN_DESCRIPTION.equals(column) || COLUMN_CREATOR.equals(column)) {
      l.sort(Comparator.comparing((Content c) -> String.valueOf(COLUMN_NAME.equals(column) ? c.getName()
          : COLUMN_DESCRIPTION.equals(column) ? c.getDescription() : c.getCreator()), String.CASE_INSENSITIVE_ORDER));
    }
    if (Constants.SORT_ORDER_DESCENDING.equals(order)) Collections.reverse(l);
    l.replaceAll(Content::copy);
    return ResultPage.of(l, start, count, new Content[0]);
  }

  public Long create(Content c, Integer uniqueness) { return Engine.create(user, c.copy(), uniqueness); }

  public Content getContent(Long id) { return getVersion(id, VERSION_CURRENT); }

  public Content getVersion(Long id, Integer version) {
    Content c = find(id, 255, 1);
    if (version == null || VERSION_CURRENT.equals(version)) return c.copy();
    if (c instanceof Document) {
      Document d = (Document) c;
      if (version.equals(d.getVersionId())) return d.copy();
      for (Document v : d.getVersions()) if (version.equals(v.getVersionId())) return v.copy();
    }
    throw new InvalidVersionException("No version " + version + " of content " + id);
  }

  public ResultPage getVersionsPaging(Long[] ids, Integer version, int start, int count, Integer column, Integer order) {
    List<Content> l = new ArrayList<Content>();
    for (Long id : ids) l.add(getVersion(id, version));
    return page(l, start, count, column, order);
  }

  /** The document (at the version) to download; records a download event when asked to. */
  public Document[] download(Long id, Integer version, Boolean record) {
    find(id, 1, 1);
    Document d = (Document) getVersion(id, version);
    if (Boolean.TRUE.equals(record)) Engine.record("download", user, id);
    return new Document[] {d};
  }

  /** Names in the store are plain text: nothing to localize. */
  public void localize(Content c) { }
  public void localize(Content[] cs) { }

  public Integer getAccessLevel(Long id, int typeMask) {
    find(id, typeMask, 0);
    return Engine.accessLevel(user, id);
  }

  public Boolean[] canEdit(Long[] ids) {
    Boolean[] r = new Boolean[ids.length];
    for (int i = 0; i < ids.length; i++) r[i] = Engine.accessLevel(user, ids[i]) >= 2;
    return r;
  }

  public Boolean hasChildren(Long id) {
    find(id, 255, 1);
    for (Content c : Engine.children(id)) if (readable(c)) return true;
    return false;
  }

  public Boolean[] haveChildren(Content[] cs) {
    Boolean[] r = new Boolean[cs.length];
    for (int i = 0; i < cs.length; i++) r[i] = hasChildren(cs[i].getId());
    return r;
  }

  /** Readable active children of the filter's types; the Integer argument is not used. */
  public ResultPage getChildrenPaging(Long id, ContentFilter filter, Integer unused, int start, int count,
      Integer column, Integer order) {
    find(id, 255, 1);
    List<Content> l = new ArrayList<Content>();
    for (Content c : Engine.children(id)) if (filter.accepts(c) && readable(c)) l.add(c);
    return page(l, start, count, column, order);
  }

  /** Personal knowledge centers the user created or is in the role map of; none of his own: InvalidPersonalContentException. */
  public ResultPage getPersonalAndTeamsPaging(ContentFilter filter, int start, int count, Integer column, Integer order) {
    List<Content> l = new ArrayList<Content>();
    boolean own = false;
    for (Content c : Engine.children(KNOWLEDGE_ROOT)) {
      if (c.getType() != 4) continue;
      boolean mine = user != null && user.equals(c.getCreator());
      own |= mine;
      if (filter.accepts(c) && (mine || Engine.roleLevel(user, c) >= 1)) l.add(c);
    }
    if (!own) throw new InvalidPersonalContentException(user + " has no personal knowledge center");
    return page(l, start, count, column, order);
  }

  /** Copies the named columns, or none when one is refused; name and description need level 2, the others 3. */
  public void updateFields(Content c, Integer[] fields, Integer uniqueness) {
    List<Integer> f = Arrays.asList(fields);
    boolean admin = f.stream().anyMatch(x -> !COLUMN_NAME.equals(x) && !COLUMN_DESCRIPTION.equals(x));
    Content s = find(c.getId(), 255, admin ? 3 : 2);
    if (f.contains(COLUMN_CREATOR) && Engine.user(c.getCreator()) == null) throw new InvalidUserException("No user " + c.getCreator());
    if (f.contains(COLUMN_NAME)) {
      if (c.getName() == null || c.getName().trim().isEmpty()) throw new InvalidContentException("Empty name");
      if (UNIQUE_FOR_PARENT.equals(uniqueness)) {
        for (Content o : Engine.children(s.getParent())) {
          if (o != s && o.getName().equalsIgnoreCase(c.getName().trim())) {
            throw new InsufficientNameUniquenessException("Name taken: " + c.getName());
          }
        }
      }
      s.setName(c.getName());
    }
    if (f.contains(COLUMN_DESCRIPTION)) s.setDescription(c.getDescription());
    if (s instanceof Document && !((Document) s).getVersions().isEmpty()) { // the current version shows them too
      List<Document> vs = ((Document) s).getVersions();
      vs.get(vs.size() - 1).setName(s.getName());
      vs.get(vs.size() - 1).setDescription(s.getDescription());
    }
    if (f.contains(COLUMN_CREATOR)) {
      s.setCreator(c.getCreator());
      s.getRoleMap().addActor("administrators", "users", c.getCreator());
    }
    if (f.contains(COLUMN_VISIBILITY)) s.setVisibility(c.getVisibility());
    if (f.contains(COLUMN_SECURITY)) s.setSecurity(c.getSecurity());
    if (f.contains(COLUMN_CHANGES_REQUIRE_APPROVAL) && s instanceof KnowledgeCenter && c instanceof KnowledgeCenter) {
      ((KnowledgeCenter) s).setRequiresAccessApproval(((KnowledgeCenter) c).isRequiresAccessApproval());
    }
    s.setUpdatedTimestamp(Engine.now());
  }

  /** add: visibility |= bits, else visibility &= bits, on everything below and its versions. */
  public void updateAllChildrenAndVersionsVisibility(Long id, boolean add, int bits) {
    find(id, 255, 3);
    for (Content c : Engine.descendants(id)) {
      List<Content> all = new ArrayList<Content>(Collections.singletonList(c));
      if (c instanceof Document) all.addAll(((Document) c).getVersions());
      for (Content x : all) x.setVisibility(add ? x.getVisibility() | bits : x.getVisibility() & bits);
    }
  }

  /** Sets the knowledge center's days and dates every folder, document and version below from it. */
  public void updateAllChildrenAndVersionsExpiration(Long kcId, Integer days) {
    ((KnowledgeCenter) find(kcId, 12, 3)).setExpirationDays(days);
    for (Content c : Engine.descendants(kcId)) {
      c.setExpirationTimestamp(Engine.expiry(c, c.getUpdatedTimestamp()));
      if (!(c instanceof Document)) continue;
      for (Document v : ((Document) c).getVersions()) v.setExpirationTimestamp(Engine.expiry(c, v.getCreatedTimestamp()));
    }
  }

  /** Restarts the expiration period of the documents from now. */
  public void unexpire(Long[] ids) {
    Timestamp now = Engine.now();
    for (Long id : ids) {
      Document d = (Document) find(id, 1, 3);
      d.setExpirationTimestamp(Engine.expiry(d, now));
      for (Document v : d.getVersions()) v.setExpirationTimestamp(d.getExpirationTimestamp());
    }
  }

  /** Without recursion, content with active children is refused (HasChildrenException). */
  public void deactivate(Long id, boolean recursive) {
    Content c = find(id, 255, 3);
    if (!recursive && !Engine.children(id).isEmpty()) throw new HasChildrenException("Content " + id + " has children");
    c.setActive(false);
    if (recursive) for (Content d : Engine.descendants(id)) d.setActive(false);
  }

  public void reactivate(Long id) { find(id, 255, 3).setActive(true); }

  public void reactivate(Long[] ids) { for (Long id : ids) reactivate(id); }

  public Long[] getInactiveIds(Long id, ContentFilter filter) {
    find(id, 255, 3);
    List<Long> l = new ArrayList<Long>();
    for (Content c : Engine.descendants(id)) if (!c.isActive() && filter.accepts(c)) l.add(c.getId());
    return l.toArray(new Long[0]);
  }

  public void setUserSpaceAvailable(String username, Long bytes) {
    if (!Engine.isDocAdmin(user)) throw new PrivilegeException(user + " is not a document administrator");
    if (Engine.user(username) == null) throw new InvalidUserException("No user " + username);
    Engine.setSpaceAvailable(username, bytes);
  }

  public Long getIdByUuid(String uuid) {
    Content c = Engine.byUuid(uuid);
    return c == null ? null : c.getId();
  }

  public Long getSystemId(String name) { return Engine.systemId(name); }

  public void setSystemId(String name, Long id) {
    if (!Engine.isDocAdmin(user)) throw new PrivilegeException(user + " is not a document administrator");
    find(id, 255, 3);
    Engine.setSystemId(name, id);
  }

  public void addFavorite(Long id) {
    find(id, 255, 1);
    Engine.favorites(user).add(id);
  }

  public void addFavoriteForUsers(Long id, String[] usernames) {
    find(id, 255, 3);
    for (String u : usernames) {
      if (Engine.user(u) == null) throw new InvalidUserException("No user " + u);
      Engine.favorites(u).add(id);
    }
  }

  public String[] getPendingUsers(Long id) { return find(id, 12, 3).getPendingUsers().toArray(new String[0]); }

  public void rejectUsers(Long id, String[] usernames) {
    find(id, 12, 3).getPendingUsers().removeAll(Arrays.asList(usernames));
  }

  /** A copy of the content's own map (what it inherits is its parent's map); it carries the inherit flag and security bits. */
  public ContentRoleMap getRoleMap(Long id, boolean unused) {
    Content c = find(id, 255, 1);
    ContentRoleMap m = c.getRoleMap().copy();
    m.setSecurity(c.getSecurity());
    return m;
  }

  /** Stores the map (actors and inherit flag); users it grants access leave the pending list. */
  public void setRoleMap(Long id, ContentRoleMap map, boolean unused) {
    Content c = find(id, 255, 3);
    c.setRoleMap(map.copy());
    c.getPendingUsers().removeAll(map.getAllUsernames());
  }
}
