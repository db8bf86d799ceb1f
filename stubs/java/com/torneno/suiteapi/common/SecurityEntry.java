// Stand-in for the platform: base of a security grid entry (key and display name).
package com.torneno.suiteapi.common;

public class SecurityEntry {
  protected Object _key;
  protected String _displayName;
}
