// Stand-in for the platform: a knowledge center (4 personal, 8 community).
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Folder;

public class KnowledgeCenter extends Folder {
  /** Days documents live before they expire; null or 0 = never. */
  private Integer expirationDays;
  private boolean requiresAccessApproval;

  public KnowledgeCenter() { setType(8); }

  public Integer getExpirationDays() { return expirationDays; }
  public void setExpirationDays(Integer days) { expirationDays = days; }
  public boolean isRequiresAccessApproval() { return requiresAccessApproval; }
  public void setRequiresAccessApproval(boolean b) { requiresAccessApproval = b; }
  /** Searchable is visibility bit 2. */
  public boolean isSearchable() { return visibilityContains(2); }
  public void setSearchable(boolean b) { setVisibility(b ? getVisibility() | 2 : getVisibility() & ~2); }
  /** Changes need approval unless security bit 1 is set. */
  public boolean getChangesRequireApproval() { return (getSecurity() & 1) == 0; }
}
