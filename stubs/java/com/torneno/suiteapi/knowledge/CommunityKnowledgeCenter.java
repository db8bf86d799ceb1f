// Stand-in for the platform: a knowledge center inside a community (type 8).
package com.torneno.suiteapi.knowledge;

public class CommunityKnowledgeCenter extends KnowledgeCenter {
  public CommunityKnowledgeCenter() { setType(8); }
}
