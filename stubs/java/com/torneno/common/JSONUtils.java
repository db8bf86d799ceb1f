// Stand-in for the platform: writes maps, lists, arrays, strings, numbers and booleans as JSON.
package com.torneno.common;

import com.torneno.services.ServiceContext;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JSONUtils {
  private JSONUtils() {
  }

  /** The map as a JSON object (keys as strings); IllegalArgumentException for a value of another kind. */
  public static String toJSON(Map map, ServiceContext sc) {
    StringBuilder out = new StringBuilder();
    write(out, map);
    return out.toString();
  }

  private static void write(StringBuilder out, Object value) {
    if (value == null || value instanceof Number || value instanceof Boolean) {
      out.append(value);
    } else if (value instanceof String) {
      out.append('"');
      for (char c : ((String) value).toCharArray()) {
        if (c == '"' || c == '\\') out.append('\\').append(c);
        else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
        else out.append(c);
      }
      out.append('"');
    } else if (value instanceof Map) {
      out.append('{');
      String sep = "";
      for (Object o : ((Map) value).entrySet()) {
        Map.Entry e = (Map.Entry) o;
        out.append(sep);
        write(out, String.valueOf(e.getKey()));
        out.append(':');
        write(out, e.getValue());
        sep = ",";
      }
      out.append('}');
    } else if (value instanceof Iterable) {
      List<Object> list = new ArrayList<Object>();
      for (Object o : (Iterable) value) list.add(o);
      write(out, list.toArray());
    } else if (value.getClass().isArray()) {
      out.append('[');
      for (int i = 0; i < Array.getLength(value); i++) {
        if (i > 0) out.append(',');
        write(out, Array.get(value, i));
      }
      out.append(']');
    } else {
      throw new IllegalArgumentException("Not a JSON value: " + value.getClass().getName());
    }
  }
}
