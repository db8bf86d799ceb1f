// Stand-in for the platform: tree node bean for the public communities.
package com.torneno.asi.components.hierarchy.beans;

public class PublicCommunities extends TreeBean {
}
