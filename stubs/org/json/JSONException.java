/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

/**
 * A JSON error. A syntax error carries the location of the fault.
 */
public class JSONException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private JSONLocation location;

  public JSONException(String message) {
    super(message);
  }

  public JSONException(Throwable cause) {
    super(cause.getMessage(), cause);
  }

  public JSONException(String message, Throwable cause) {
    super(message, cause);
  }

  JSONException(String message, JSONLocation location) {
    super(message);
    this.location = location;
  }

  /**
   * @return Where the syntax error stands, or <code>null</code> for other errors.
   */
  public JSONLocation getLocation() {
    return location;
  }
}
