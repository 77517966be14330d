/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

/**
 * A malformed JSON pointer, or one that points at no value.
 */
public class JSONPointerException extends JSONException {

  private static final long serialVersionUID = 1L;

  public JSONPointerException(String message) {
    super(message);
  }
}
