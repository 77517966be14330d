/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON pointer: "" or "#" for the whole document, "/a/0" or the URI fragment form "#/a/0".
 */
public class JSONPointer {

  private final List<String> refTokens = new ArrayList<>();

  public JSONPointer(String pointer) {
    String refs = pointer;
    if (pointer.startsWith("#")) {
      try {
        refs = URLDecoder.decode(pointer.substring(1).replace("+", "%2B"), "UTF-8");
      } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        throw new JSONPointerException("Malformed JSON pointer: " + pointer);
      }
    }
    if (refs.isEmpty()) {
      return;
    }
    if (!refs.startsWith("/")) {
      throw new JSONPointerException("A JSON pointer must start with '/' or '#': " + pointer);
    }
    for (String token : refs.substring(1).split("/", -1)) {
      refTokens.add(token.replace("~1", "/").replace("~0", "~"));
    }
  }

  /**
   * @param document The document to query.
   * @return The value pointed at.
   */
  public Object queryFrom(Object document) {
    Object current = document;
    for (String token : refTokens) {
      current = child(current, token);
    }
    return current;
  }

  /**
   * @param document The document to query, read with locations kept.
   * @return Where the value pointed at stands, or <code>null</code> when none was recorded.
   */
  public JSONLocation queryLocationFrom(Object document) {
    Object current = document;
    JSONLocation location = current instanceof JSONObject ? ((JSONObject) current).location
        : current instanceof JSONArray ? ((JSONArray) current).location : null;
    for (String token : refTokens) {
      Object parent = current;
      current = child(parent, token);
      if (parent instanceof JSONObject) {
        JSONObject object = (JSONObject) parent;
        location = object.locations == null ? null : object.locations.get(token);
      } else {
        JSONArray array = (JSONArray) parent;
        location = array.locations == null ? null : array.locations.get(Integer.parseInt(token));
      }
    }
    return location;
  }

  private static Object child(Object container, String token) {
    if (container instanceof JSONObject && ((JSONObject) container).has(token)) {
      return ((JSONObject) container).get(token);
    }
    if (container instanceof JSONArray && token.matches("0|[1-9][0-9]{0,8}")
        && Integer.parseInt(token) < ((JSONArray) container).length()) {
      return ((JSONArray) container).get(Integer.parseInt(token));
    }
    throw new JSONPointerException("No value at the reference token " + JSONObject.quote(token));
  }
}
