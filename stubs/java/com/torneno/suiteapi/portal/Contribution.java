// Stand-in for the platform: an object a user contributed to the portal (type per ObjectTypeMapping, and its id).
package com.torneno.suiteapi.portal;

public class Contribution {
    private final Integer type;
    private final Long objectId;

    public Contribution(Integer type, Long objectId) { this.type = type; this.objectId = objectId; }
    public Integer getType() { return type; }
    public Long getObjectId() { return objectId; }
}
