/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

/**
 * A value that writes its own JSON text.
 */
public interface JSONString {

  String toJSONString();
}
