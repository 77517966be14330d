/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json.oxygen;

import java.io.Reader;

import org.json.JSONTokener;

/**
 * Reads JSON documents.
 */
public final class JSONUtil {

  private JSONUtil() {
  }

  /**
   * Reads a document: one JSON value of any kind, with locations kept and duplicate keys refused.
   * @param reader The document's text.
   * @return The value.
   */
  public static Object createJsonInstance(Reader reader) {
    JSONTokener tokener = new JSONTokener(reader);
    Object instance = tokener.nextValue(true, false);
    tokener.requireEnd();
    return instance;
  }
}
