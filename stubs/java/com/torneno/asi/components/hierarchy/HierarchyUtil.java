// Stand-in for the platform: the per-session cache of built tree children, by hierarchy name.
package com.torneno.asi.components.hierarchy;

import com.torneno.suiteapi.content.Content;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class HierarchyUtil {
  private static final String PREFIX = "hierarchy.";

  private HierarchyUtil() {}

  /** The node's children in the named hierarchy, built by the builder unless the session has them. */
  public static Node[] getChildren(HttpSession session, String hierarchy, NodeBuilder builder, HttpServlet servlet,
      HttpServletRequest request, String nodeId) {
    return cache(session, hierarchy).computeIfAbsent(nodeId + " " + builder.getClass().getName() + " " + builder._configParams,
        k -> builder.buildChildren(servlet, request, nodeId));
  }

  /** Node id, builder class and its configuration (separated by spaces) to the built children. */
  @SuppressWarnings("unchecked")
  private static synchronized Map<String, Node[]> cache(HttpSession session, String hierarchy) {
    Map<String, Node[]> cache = (Map<String, Node[]>) session.getAttribute(PREFIX + hierarchy);
    if (cache == null) {
      cache = new ConcurrentHashMap<String, Node[]>();
      session.setAttribute(PREFIX + hierarchy, cache);
    }
    return cache;
  }

  public static void clearHierarchy(HttpSession session, String hierarchy) {
    session.removeAttribute(PREFIX + hierarchy);
  }

  /** Drops every cached hierarchy of the session (the navigation pane is rebuilt). */
  public static void clearAll(HttpSession session) {
    for (String name : Collections.list(session.getAttributeNames())) {
      if (name.startsWith(PREFIX)) session.removeAttribute(name);
    }
  }

  public static void clearChildren(HttpSession session, String hierarchy, Content parent) {
    String id = String.valueOf(parent.getId());
    cache(session, hierarchy).keySet().removeIf(k -> k.startsWith(id + " "));
  }

  /**
   * Drops, in every hierarchy, the cached children of the content and the cached lists holding it
   * (so its has-children flag is rebuilt too). The type is not needed to find them.
   */
  public static void refreshContentHierarchies(HttpSession session, Long id, int type) {
    String key = String.valueOf(id);
    for (String name : Collections.list(session.getAttributeNames())) {
      if (!name.startsWith(PREFIX)) continue;
      Map<String, Node[]> cache = cache(session, name.substring(PREFIX.length()));
      cache.keySet().removeIf(k -> k.startsWith(key + " "));
      cache.values().removeIf(nodes -> Arrays.stream(nodes).anyMatch(n -> n != null && key.equals(n.getId())));
    }
  }
}
