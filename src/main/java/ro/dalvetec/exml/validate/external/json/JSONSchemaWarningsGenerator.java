package ro.dalvetec.exml.validate.external.json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.everit.json.schema.ArraySchema;
import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.ReferenceSchema;
import org.everit.json.schema.Schema;
import org.everit.json.schema.loader.SchemaClient;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dalvetec.exml.validate.external.api.ValidationException;

/**
 * Generates warnings for unprocessed JSON Schema properties.
 */
public class JSONSchemaWarningsGenerator {

  /**
   * The parsed JSON schema.
   */
  private final JSONObject schemaJson;

  /**
   * The client used to get external schemas.
   */
  private final SchemaClient httpClient;

  /**
   * The Schema system ID.
   */
  private final String systemId;

  /**
   * Ignored JSON Property message.
   */
  private static final String IGNORED_PROPERTY = "Not a JSON Schema keyword. This property is ignored by validation engine: ";

  /**
   * The "draft-07" schema version reference 
   * used to validate the JSON Schema.
   */
  private static final String SCHEMA_VERSION_WARNING = "The JSON Schema will be validated using draft-07 specification.";

  /**
   * A set used to store all the schema references location, to be able to only warn the
   * unprocessed properties for the direct schema reference and to avoid duplicates.
   */
  private final Set<String> referredSchemas = new HashSet<>();


  /**
   * Constructor.
   * 
   * @param schemaJson The JSON schema object.
   * @param httpClient The HTTP client
   * @param systemId The system ID of the schema.
   */
  public JSONSchemaWarningsGenerator(final JSONObject schemaJson, final SchemaClient httpClient, final String systemId) {
    this.schemaJson = schemaJson;
    this.httpClient = httpClient;
    this.systemId = systemId;
  }

  /**
   * Collects all the unprocessed keywords in the provided JSON Schema.
   * 
   * @param jsonSchema The parsed JSON Schema.
   * @return The list of warnings.
   */
  public List<ValidationException> getUnprocessedPropsWarnings(final Schema jsonSchema) {
    List<ValidationException> warningsList = new ArrayList<>();
    // The map may be null. Both null and empty skip straight to the subschema walk below.
    Map<String, Object> unprocessedProperties = jsonSchema.getUnprocessedProperties();
    if (unprocessedProperties != null && !unprocessedProperties.isEmpty()) {
      for (String up : unprocessedProperties.keySet()) {
        // Names accepted by isSchemaKeyword are never reported, even though they are unprocessed.
        if (!isSchemaKeyword(up)) {
          // The property name is appended to the schema location with a "/" separator, so the
          // warning points at the ignored key itself.
          ValidationException warning = JSONValidationUtil.createJsonSchemaException(jsonSchema.getLocation().toString() + "/" + up, IGNORED_PROPERTY + '"' + up + '"', false, systemId,
              httpClient, schemaJson);
          warningsList.add(warning);
        }
      }
    }
    // Only these four kinds have nested schemas walked. Any other kind contributes only its own
    // unprocessed properties. The walk recurses through addWarning.
    if (jsonSchema instanceof ObjectSchema) {
      inspectObjectSchema((ObjectSchema) jsonSchema, warningsList);
    } else if (jsonSchema instanceof ArraySchema) {
      inspectArraySchema((ArraySchema) jsonSchema, warningsList);
    } else if (jsonSchema instanceof CombinedSchema) {
      inspectCombinedSchema((CombinedSchema) jsonSchema, warningsList);
    } else if (jsonSchema instanceof ReferenceSchema) {
      inspectReferenceSchema((ReferenceSchema) jsonSchema, warningsList);
    }
    return warningsList;
  }

  /**
   * Checks the schemas defined as properties in the object schema.
   * 
   * @param objectSchema The object schema
   * @param warningsList The list of warnings to be updated
   */
  private void inspectObjectSchema(final ObjectSchema objectSchema, List<ValidationException> warningsList) {
    // Each non-null part is checked recursively. Parts left null by the schema are skipped.
    if (objectSchema.getPropertyNameSchema() != null) {
      addWarning(warningsList, objectSchema.getPropertyNameSchema());
    }
    if (objectSchema.getPropertySchemas() != null) {
      for (Map.Entry<String, Schema> property : objectSchema.getPropertySchemas().entrySet()) {
        addWarning(warningsList, property.getValue());
      }
    }
    if (objectSchema.getSchemaOfAdditionalProperties() != null) {
      addWarning(warningsList, objectSchema.getSchemaOfAdditionalProperties());
    }
  }

  /**
   * Checks the schemas defined as items in the array schema.
   * 
   * @param arraySchema The array schema
   * @param warningsList The list of warnings to be updated
   */
  private void inspectArraySchema(final ArraySchema arraySchema, List<ValidationException> warningsList) {
    // Covers the single schema for all items, the per-position item schemas and the additional
    // items schema.
    if (arraySchema.getAllItemSchema() != null) {
      addWarning(warningsList, arraySchema.getAllItemSchema());
    }
    if (arraySchema.getItemSchemas() != null) {
      for (Schema itemSchema : arraySchema.getItemSchemas()) {
        addWarning(warningsList, itemSchema);
      }
    }
    if (arraySchema.getSchemaOfAdditionalItems() != null) {
      addWarning(warningsList, arraySchema.getSchemaOfAdditionalItems());
    }
  }

  /**
   * Checks the subschemas defined in the combined schema (oneOf, allOf, anyOf).
   * 
   * @param combinedSchema The combined schema
   * @param warningsList The list of warnings to be updated
   */
  private void inspectCombinedSchema(final CombinedSchema combinedSchema, List<ValidationException> warningsList) {
    if (combinedSchema.getSubschemas() != null) {
      for (Schema subschema : combinedSchema.getSubschemas()) {
        addWarning(warningsList, subschema);
      }
    }
  }

  /**
   * Checks the referred schema.
   * 
   * @param referenceSchema The reference schema
   * @param warningsList The list of warnings to be updated
   */
  private void inspectReferenceSchema(final ReferenceSchema referenceSchema, List<ValidationException> warningsList) {
    Schema referredSchema = referenceSchema.getReferredSchema();
    String schemaLocation = referredSchema.getSchemaLocation();
    // A "#" reference points back to the root, which the top-level call already walks. add returns
    // false for a location seen before, so each referred schema is inspected once. This keeps
    // warnings from repeating and stops endless recursion on self-referencing definitions. The set
    // lives as long as this instance, so a second call on the same generator skips referred
    // schemas already reported.
    if (!"#".equals(schemaLocation) && referredSchemas.add(schemaLocation)) {
      addWarning(warningsList, referredSchema);
    }
  }

  /**
   * Inspects the provided ref schema or subschema and adds the warnings
   * regarding undefined properties.
   * 
   * @param warningsList The list of warnings to be updated
   * @param jsonSchema   The JSON Schema or subschema
   */
  private void addWarning(List<ValidationException> warningsList, final Schema jsonSchema) {
    // Nested warnings are appended after the caller's own, so parents come before their
    // subschemas.
    for (ValidationException warning : getUnprocessedPropsWarnings(jsonSchema)) {
      warningsList.add(warning);
    }
  }

  /**
   * Checks that the property is a valid JSON Schema keyword.
   * 
   * @param propertyName The property name
   * @return <code>true</code> if the property is a valid 
   * JSON Schema keyword, <code>false</code> otherwise
   */
  private static boolean isSchemaKeyword(final String propertyName) {
    // These names may appear in a schema without producing an "ignored property" warning.
    return "$schema".equals(propertyName) ||
        "definitions".equals(propertyName) ||
        "$comment".equals(propertyName) ||
        "default".equals(propertyName) ||
        "examples".equals(propertyName);
  }

  /**
   * Checks the JSON Schema version and informs that the schema 
   * will be validated using "draft-07" specification for all "draft-2019"
   * schemas.
   * 
   * @param compiledSchema The compiled JSON Schema.
   * @return An informational exception specifying that the schema will 
   * be validated using "draft-07" specification.
   */
  public ValidationException checkSchemaVersion(final Schema compiledSchema) {
    ValidationException schemaVersionWarning = null;
    try {
      // getString throws JSONException when "$schema" is missing or not a string. The catch below
      // turns that into a null result.
      String schemaVersion = schemaJson.getString("$schema");
      // Only the 2019-09 meta-schema URI matches, over http or https, with or without a trailing
      // "#".
      if (schemaVersion.matches("^https?://json-schema.org/draft/2019-09/schema#?$")) {
        schemaVersionWarning = JSONValidationUtil.createJsonSchemaException(compiledSchema.getLocation().toString() + "/$schema", SCHEMA_VERSION_WARNING, false, systemId,
            httpClient, schemaJson);
      }
    } catch (JSONException e) {
      // No usable "$schema" declaration, nothing to report.
    }
    // Null when no version warning applies.
    return schemaVersionWarning;
  }
}
