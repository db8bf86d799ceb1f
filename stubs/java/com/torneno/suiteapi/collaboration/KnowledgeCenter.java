// Stand-in for the platform: a collaboration knowledge center (a view of a knowledge.KnowledgeCenter; the id is its content id).
package com.torneno.suiteapi.collaboration;

public class KnowledgeCenter {
    private Long id;
    private String name, description, creator;
    private boolean searchable;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String d) { this.description = d; }
    public String getCreator() { return creator; }
    public void setCreator(String c) { this.creator = c; }
    public boolean isIsSearchable() { return searchable; }
    public void setIsSearchable(boolean b) { this.searchable = b; }
}
