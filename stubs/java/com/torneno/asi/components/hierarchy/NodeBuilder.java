// Stand-in for the platform: builds a tree node and its children; configured by parameters.
package com.torneno.asi.components.hierarchy;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public abstract class NodeBuilder {
  /** Configuration parameters, e.g. "noncontainers", "write-only", "results-limit". */
  protected Map<String, String> _configParams = new HashMap<String, String>();

  public abstract Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId);

  public abstract Node[] buildChildren(HttpServlet servlet, HttpServletRequest request, String nodeId);

  public void setConfigParams(Map<String, String> configParams) { _configParams = configParams; }

  public boolean getConfigParamBoolean(String name) { return "true".equals(_configParams.get(name)); }

  /** Most children to list: parameter "results-limit", -1 (no limit) when not set. */
  public int getResultsLimit() {
    String limit = _configParams.get("results-limit");
    return limit == null ? -1 : Integer.parseInt(limit);
  }
}
