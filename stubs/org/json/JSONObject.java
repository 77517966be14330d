/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object, which may record where each of its values stands.
 */
public class JSONObject {

  /**
   * The JSON null value. It equals <code>null</code> too.
   */
  public static final Object NULL = new Object() {
    @Override
    public boolean equals(Object other) {
      return other == null || other == this;
    }

    @Override
    public int hashCode() {
      return 0;
    }

    @Override
    public String toString() {
      return "null";
    }
  };

  private final Map<String, Object> map = new LinkedHashMap<>();

  /**
   * Where this object stands, when read with locations kept.
   */
  JSONLocation location;

  /**
   * Where each value stands, by key, when read with locations kept.
   */
  Map<String, JSONLocation> locations;

  public JSONObject() {
    // An empty object.
  }

  public JSONObject(Map<?, ?> source) {
    for (Map.Entry<?, ?> entry : source.entrySet()) {
      if (entry.getValue() != null) {
        put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
      }
    }
  }

  public JSONObject(String source) {
    this(new JSONTokener(source));
  }

  public JSONObject(JSONTokener x) {
    this(x, false, false);
  }

  /**
   * Reads an object.
   * @param x The tokener to read from.
   * @param keepLocations Whether the object and each object and array in it record where their
   * values stand.
   * @param allowDuplicateKeys Whether a repeated key replaces the earlier value instead of being a
   * syntax error.
   */
  public JSONObject(JSONTokener x, boolean keepLocations, boolean allowDuplicateKeys) {
    x.nextObject(this, keepLocations, allowDuplicateKeys);
  }

  public JSONObject put(String key, Object value) {
    if (value == null) {
      map.remove(key);
    } else {
      map.put(key, value);
    }
    return this;
  }

  public JSONObject put(String key, boolean value) {
    return put(key, Boolean.valueOf(value));
  }

  public Object get(String key) {
    if (!map.containsKey(key)) {
      throw new JSONException("JSONObject[" + quote(key) + "] not found.");
    }
    return map.get(key);
  }

  public Object opt(String key) {
    return map.get(key);
  }

  public boolean has(String key) {
    return map.containsKey(key);
  }

  public String getString(String key) {
    Object value = get(key);
    if (!(value instanceof String)) {
      throw new JSONException("JSONObject[" + quote(key) + "] is not a string.");
    }
    return (String) value;
  }

  public int length() {
    return map.size();
  }

  public Iterator<String> keys() {
    return map.keySet().iterator();
  }

  public Set<String> keySet() {
    return map.keySet();
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("{");
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (text.length() > 1) {
        text.append(',');
      }
      text.append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
    }
    return text.append('}').toString();
  }

  public static String quote(String string) {
    StringBuilder quoted = new StringBuilder("\"");
    for (char c : (string == null ? "" : string).toCharArray()) {
      switch (c) {
        case '"':
        case '\\':
          quoted.append('\\').append(c);
          break;
        case '\n':
          quoted.append("\\n");
          break;
        case '\r':
          quoted.append("\\r");
          break;
        case '\t':
          quoted.append("\\t");
          break;
        default:
          quoted.append(c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
    }
    return quoted.append('"').toString();
  }

  public static String numberToString(Number number) {
    return number.toString();
  }

  /**
   * @return The JSON text of a value held by an object or an array.
   */
  static String valueToString(Object value) {
    if (value instanceof JSONString) {
      return ((JSONString) value).toJSONString();
    }
    if (value instanceof Number) {
      return numberToString((Number) value);
    }
    if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray || NULL.equals(value)) {
      return String.valueOf(value);
    }
    return quote(value.toString());
  }

  /**
   * @return The value, with maps, collections and arrays turned into objects and arrays.
   */
  static Object wrap(Object value) {
    if (value instanceof Map) {
      return new JSONObject((Map<?, ?>) value);
    }
    if (value instanceof Collection) {
      return new JSONArray((Collection<?>) value);
    }
    if (value != null && value.getClass().isArray()) {
      return new JSONArray(value);
    }
    return value;
  }
}
