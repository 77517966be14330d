/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSON array, which may record where each of its values stands.
 */
public class JSONArray {

  private final List<Object> list = new ArrayList<>();

  /**
   * Where this array stands, when read with locations kept.
   */
  JSONLocation location;

  /**
   * Where each value stands, by index, when read with locations kept.
   */
  List<JSONLocation> locations;

  public JSONArray() {
    // An empty array.
  }

  public JSONArray(Collection<?> collection) {
    for (Object value : collection) {
      put(JSONObject.wrap(value));
    }
  }

  /**
   * @param array A Java array.
   */
  public JSONArray(Object array) {
    if (array == null || !array.getClass().isArray()) {
      throw new JSONException("Not a Java array: " + array);
    }
    for (int i = 0; i < Array.getLength(array); i++) {
      put(JSONObject.wrap(Array.get(array, i)));
    }
  }

  public int length() {
    return list.size();
  }

  public Object get(int index) {
    if (index < 0 || index >= list.size()) {
      throw new JSONException("JSONArray[" + index + "] not found.");
    }
    return list.get(index);
  }

  public JSONArray put(Object value) {
    list.add(value);
    return this;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("[");
    for (Object value : list) {
      if (text.length() > 1) {
        text.append(',');
      }
      text.append(JSONObject.valueToString(value));
    }
    return text.append(']').toString();
  }
}
