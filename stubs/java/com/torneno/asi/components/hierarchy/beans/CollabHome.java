// Stand-in for the platform: tree node bean for the collaboration home.
package com.torneno.asi.components.hierarchy.beans;

public class CollabHome extends TreeBean {
}
