package org.everit.json.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Thrown when a schema can't be loaded. The project's own version of everit's class: its location
 * can be moved, and it tells whether it points into another document than the schema being loaded.
 */
public class SchemaException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * The location of the fault: a pointer into the schema itself ("#/definitions") or one that
   * begins with the URI of a referred external schema ("file:/dir/other.json#/definitions").
   */
  private String schemaLocation;

  public SchemaException(String message) {
    this(null, message);
  }

  public SchemaException(String schemaLocation, String message) {
    super(schemaLocation == null ? message : schemaLocation + ": " + message);
    this.schemaLocation = schemaLocation;
  }

  public SchemaException(String schemaLocation, Exception cause) {
    super(schemaLocation + ": " + cause.getMessage(), cause);
    this.schemaLocation = schemaLocation;
  }

  public SchemaException(String schemaLocation, Class<?> actualType, Class<?> expectedType,
      Class<?>... furtherExpectedTypes) {
    this(schemaLocation, actualType, concat(expectedType, furtherExpectedTypes));
  }

  public SchemaException(String schemaLocation, Class<?> actualType, Collection<Class<?>> expectedTypes) {
    this(schemaLocation, "expected type is one of " + expectedTypes.stream().map(SchemaException::typeName)
        .collect(Collectors.joining(", ")) + ", found: " + typeName(actualType));
  }

  public SchemaException(String key, List<Class<?>> expectedTypes, Object actualValue) {
    this(key, actualValue == null ? null : actualValue.getClass(), expectedTypes);
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }

  public void setSchemaLocation(String schemaLocation) {
    this.schemaLocation = schemaLocation;
  }

  /**
   * @return <code>true</code> when the location points into another document than the schema
   * being loaded.
   */
  public boolean isDifferentLocation() {
    return schemaLocation != null && !schemaLocation.startsWith("#");
  }

  private static List<Class<?>> concat(Class<?> first, Class<?>[] others) {
    List<Class<?>> types = new ArrayList<>();
    types.add(first);
    types.addAll(Arrays.asList(others));
    return types;
  }

  private static String typeName(Class<?> type) {
    return type == null ? "null" : type.getSimpleName();
  }
}
