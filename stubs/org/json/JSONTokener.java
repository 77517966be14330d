/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Reads JSON values from a text, with jackson-core's streaming parser.
 */
public class JSONTokener {

  private static final JsonFactory FACTORY = new JsonFactory();

  private final JsonParser parser;

  public JSONTokener(Reader reader) {
    try {
      parser = FACTORY.createParser(reader);
    } catch (IOException e) {
      throw new JSONException(e);
    }
  }

  public JSONTokener(InputStream inputStream) {
    this(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
  }

  public JSONTokener(String source) {
    this(new StringReader(source));
  }

  /**
   * @return The next value, without locations and with duplicate keys refused.
   */
  public Object nextValue() {
    return nextValue(false, false);
  }

  /**
   * Reads the next value of any kind.
   * @param keepLocations Whether each object and array records the locations of its values.
   * @param allowDuplicateKeys Whether a repeated key replaces the earlier value instead of being
   * a syntax error.
   * @return The value.
   */
  public Object nextValue(boolean keepLocations, boolean allowDuplicateKeys) {
    try {
      next();
      return readValue(keepLocations, allowDuplicateKeys);
    } catch (IOException e) {
      throw toJSONException(e);
    }
  }

  /**
   * Fails with a syntax error when the text goes on after the values read.
   */
  public void requireEnd() {
    try {
      if (parser.nextToken() != null) {
        throw syntaxError("Unexpected text after the JSON value");
      }
    } catch (IOException e) {
      throw toJSONException(e);
    }
  }

  /**
   * Reads the next value, which must be an object, into the given one.
   */
  void nextObject(JSONObject object, boolean keepLocations, boolean allowDuplicateKeys) {
    try {
      if (next() != JsonToken.START_OBJECT) {
        throw syntaxError("A JSONObject text must begin with '{'");
      }
      readObject(object, keepLocations, allowDuplicateKeys);
    } catch (IOException e) {
      throw toJSONException(e);
    }
  }

  private JsonToken next() throws IOException {
    JsonToken token = parser.nextToken();
    if (token == null) {
      throw syntaxError("Unexpected end of the JSON text", parser.currentLocation());
    }
    return token;
  }

  private Object readValue(boolean keepLocations, boolean allowDuplicateKeys) throws IOException {
    switch (parser.currentToken()) {
      case START_OBJECT:
        JSONObject object = new JSONObject();
        readObject(object, keepLocations, allowDuplicateKeys);
        return object;
      case START_ARRAY:
        JSONArray array = new JSONArray();
        readArray(array, keepLocations, allowDuplicateKeys);
        return array;
      case VALUE_STRING:
        return parser.getText();
      case VALUE_NUMBER_INT:
        return parser.getNumberValue();
      case VALUE_NUMBER_FLOAT:
        return parser.getDecimalValue();
      case VALUE_TRUE:
        return Boolean.TRUE;
      case VALUE_FALSE:
        return Boolean.FALSE;
      case VALUE_NULL:
        return JSONObject.NULL;
      default:
        throw syntaxError("A JSON value was expected");
    }
  }

  private void readObject(JSONObject object, boolean keepLocations, boolean allowDuplicateKeys) throws IOException {
    JsonLocation start = parser.currentTokenLocation();
    if (keepLocations) {
      object.locations = new HashMap<>();
    }
    while (next() == JsonToken.FIELD_NAME) {
      String key = parser.currentName();
      if (!allowDuplicateKeys && object.has(key)) {
        throw syntaxError("Duplicate key " + JSONObject.quote(key));
      }
      next();
      JsonLocation valueStart = parser.currentTokenLocation();
      object.put(key, readValue(keepLocations, allowDuplicateKeys));
      if (keepLocations) {
        object.locations.put(key, locationFrom(valueStart));
      }
    }
    if (keepLocations) {
      object.location = locationFrom(start);
    }
  }

  private void readArray(JSONArray array, boolean keepLocations, boolean allowDuplicateKeys) throws IOException {
    JsonLocation start = parser.currentTokenLocation();
    if (keepLocations) {
      array.locations = new ArrayList<>();
    }
    while (next() != JsonToken.END_ARRAY) {
      JsonLocation valueStart = parser.currentTokenLocation();
      array.put(readValue(keepLocations, allowDuplicateKeys));
      if (keepLocations) {
        array.locations.add(locationFrom(valueStart));
      }
    }
    if (keepLocations) {
      array.location = locationFrom(start);
    }
  }

  /**
   * @return The location from the given start to just past the current token.
   */
  private JSONLocation locationFrom(JsonLocation start) {
    JsonLocation end = parser.currentLocation();
    return new JSONLocation(start.getLineNr(), start.getColumnNr(), end.getLineNr(), end.getColumnNr());
  }

  private JSONException syntaxError(String message) {
    return syntaxError(message, parser.currentTokenLocation());
  }

  private static JSONException syntaxError(String message, JsonLocation at) {
    return new JSONException(message, new JSONLocation(at.getLineNr(), at.getColumnNr(), at.getLineNr(), at.getColumnNr()));
  }

  private static JSONException toJSONException(IOException e) {
    if (e instanceof JsonProcessingException && ((JsonProcessingException) e).getLocation() != null) {
      JsonProcessingException parseError = (JsonProcessingException) e;
      return syntaxError(parseError.getOriginalMessage(), parseError.getLocation());
    }
    return new JSONException(e);
  }
}
