package ro.dalvetec.exml.validate.external.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.everit.json.schema.loader.SchemaClient;
import org.json.JSONException;
import org.json.JSONLocation;
import org.json.JSONObject;
import org.json.JSONPointer;
import org.json.JSONTokener;

import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;

/**
 * Utility class to help in the validation of JSON documents / JSON Schemas.
 */
public final class JSONValidationUtil {

  /**
   * The logger.
   */
  private static final Logger LOGGER = LogManager.getLogger(JSONValidationUtil.class.getName());

  /**
   * Private constructor.
   */
  private JSONValidationUtil() {
    // Throwing here also blocks instantiation through reflection.
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Creates a new JSON exception starting from a JSON pointer location.
   * @param jsonPointerLocation Could be a simple JSON pointer if the error was located in the same file or could 
   * contain an URI in the beginning (for example "file:///sample/schema#/sample/property/pointer")
   * if the error was located in a external schema.
   * @param message The error message.
   * @param isError <code>true</code> if the exception should have the error severity, 
   * <code>false</code> for a warning.
   * @param schemaSystemId The systemID of the JSON Schema or JSON document.
   * @param httpClient used for proper error reporting for external schemas.
   * @param schemaJson prepared for value by location resolution.
   * @return The corresponding <code>ValidationException</code>.
   */
  static ValidationException createJsonSchemaException(String jsonPointerLocation, final String message, final boolean isError,
      String schemaSystemId, final SchemaClient httpClient, JSONObject schemaJson) {
    if (jsonPointerLocation != null) {
      // This means that the current error contains the location of an external JSON schema, or an URI that is not the JSON schema
      // systemID.
      int anchorIdx = getAnchorIndexFromLocation(jsonPointerLocation);
      // A positive index means a URI part precedes the pointer. For index 0 (a plain "#/..."
      // pointer) or -1, the system ID and pointer stay as given.
      if (anchorIdx > 0) {
        // We have an URL in location (could be a path to a schema), but it might be different than the system ID of JSON Schema 
        // and we have to compose the correct URL.
        schemaSystemId = getLocation(schemaSystemId, jsonPointerLocation.substring(0, anchorIdx));
        jsonPointerLocation = jsonPointerLocation.substring(anchorIdx);
        try {
          if (httpClient != null) {
            // The external document is reloaded so that the pointer is resolved against the file
            // it belongs to. Without a client, or when parsing fails, the original schemaJson is
            // kept.
            try (InputStream schemaStream = httpClient.get(schemaSystemId)) {
              schemaJson = new JSONObject(new JSONTokener(schemaStream), true, false);
            }
          }
        } catch (JSONException | IOException e) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(message, e);
          }
        }
      }
    }
    ValidationException schemaException = new ValidationException(message, schemaSystemId, isError ? ValidationSeverity.ERROR : ValidationSeverity.WARNING, new Throwable(message));
    // Without a JSON object the exception is returned with no line or column set.
    if (schemaJson != null) {
      addLocation(schemaJson, jsonPointerLocation, schemaException);
    }
    return schemaException;
  }

  /**
   * Retrieve the anchor character index from the location absolute path.
   * If the anchor character is missing in the location then try to compute
   * the index of ".json/".
   * @param jsonPointerLocation The absolute URL of the location pointing
   * to a JSON Pointer.
   * @return the anchor character index.
   */
  private static int getAnchorIndexFromLocation(final String jsonPointerLocation) {
    int anchorIdx = jsonPointerLocation.indexOf('#');
    // Try to manage dereferencing JSON refs from an internal file 
    // thus if JSON pointer is not found then we try to compute
    // it from ".json" file.
    if (anchorIdx == -1) {
      int jsonExtensionIdx = jsonPointerLocation.indexOf(".json/");
      if (jsonExtensionIdx != -1)
        anchorIdx = jsonExtensionIdx + 5;
    }
    return anchorIdx;
  }

  /**
   * If the provided JSON pointer was already a URL and is valid we use the same location
   * If the provided JSON pointer location is relative to the JSON Schema system ID we try to create
   * a URL pointing to the external JSON Schema.
   * 
   * @param schemaSystemId The JSON Schema system ID
   * @param jsonPointerLocation The JSON pointer absolute location
   * @return the URL of external JSON Schema by default
   */
  static String getLocation(final String schemaSystemId, final String jsonPointerLocation) {
    String schemaSystemIdResolved = schemaSystemId;
    // An empty location keeps the system ID. An absolute location replaces the base, and a
    // relative one is resolved against it. If either URL is malformed, the unresolved system ID is
    // returned.
    if (!jsonPointerLocation.isEmpty()) {
      try {
        schemaSystemIdResolved = new URL(new URL(schemaSystemId), jsonPointerLocation).toString();
      } catch (MalformedURLException e) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Cannot compute schema location from: " + jsonPointerLocation, e);
        }
      }
    }
    return schemaSystemIdResolved;
  }

  /**
   * Sets the location of the validation exception.
   * 
   * @param e        The associated validation exception.
   * @param location The JSON location.
   */
  static void setExceptionLocation(final ValidationException e, final JSONLocation location) {
    // Null arguments leave the exception unchanged.
    if (e != null && location != null) {
      e.setLineNumber(location.getLine());
      e.setColumnNumber(location.getColumn());
      e.setEndLineNumber(location.getEndLine());
      e.setEndColumnNumber(location.getEndColumn());
    }
  }

  /**
   * Create a list of validation problems starting from a JSON exception.
   * 
   * @param systemID       The system ID of the document.
   * @param instanceObject The instance Object.
   * @param exception      The original validation exception.
   * @return The list of validation problems.
   */
  static List<ValidationException> createValidationProblems(final String systemID,
      final Object instanceObject, final org.everit.json.schema.ValidationException exception) {
    List<ValidationException> validationProblems = new ArrayList<>();
    // Only leaf exceptions become problems; the summary exceptions that merely group causes are
    // dropped. addAll appends at the tail while pop takes from the head, so causes are visited
    // breadth-first. The final order is settled later by sorting.
    Deque<org.everit.json.schema.ValidationException> queue = new ArrayDeque<>();
    queue.push(exception);

    while (!queue.isEmpty()) {
      org.everit.json.schema.ValidationException validationException = queue.pop();
      List<org.everit.json.schema.ValidationException> causingExceptions = validationException.getCausingExceptions();
      if (!causingExceptions.isEmpty()) {
        queue.addAll(causingExceptions);
      } else {
        ValidationException problem = new ValidationException(validationException.getMessage(), systemID,
            ValidationSeverity.ERROR, validationException);
        // The instance is null when parsing failed before validation, and then no position can be
        // found.
        if (instanceObject != null) {
          addLocation(instanceObject, validationException.getPointerToViolation(), problem);
        }
        validationProblems.add(problem);
        /* avoid high memory usage if there are too many problems to be displayed */
        if (validationProblems.size() >= 1000) {
          break;
        }
      }
    }
    return validationProblems;
  }

  /**
   * Add the location to the line and column information into the Validation
   * Exception.
   * 
   * @param instanceObject  The instance Object.
   * @param jsonPointer     The JSON pointer information.
   * @param newException    The original JSON exception.
   */
  private static void addLocation(
      final Object instanceObject,
      final String jsonPointer,
      final ValidationException newException) {
    if (jsonPointer != null) {
      try {
        // A malformed pointer or one that does not resolve only logs. The exception then keeps no
        // line or column.
        JSONPointer jp = new JSONPointer(jsonPointer);
        JSONLocation location = jp.queryLocationFrom(instanceObject);
        // Adding the line, column information.
        setExceptionLocation(newException, location);
      } catch (Exception exception) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Cannot locate error by pointer: " + jsonPointer, exception);
        }
      }
    }
  }
}
