// Stand-in for the platform: a personal knowledge center (type 4).
package com.torneno.suiteapi.knowledge;

public class PersonalKnowledgeCenter extends KnowledgeCenter {
  public PersonalKnowledgeCenter() { setType(4); }
}
