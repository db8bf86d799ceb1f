// Stand-in for the platform: tree node bean for the user's personal collaboration space.
package com.torneno.asi.components.hierarchy.beans;

public class PersonalCollab extends TreeBean {
}
