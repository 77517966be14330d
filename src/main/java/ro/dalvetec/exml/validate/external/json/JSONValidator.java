package ro.dalvetec.exml.validate.external.json;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.transform.URIResolver;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.everit.json.schema.EmptySchema;
import org.everit.json.schema.Schema;
import org.everit.json.schema.SchemaException;
import org.everit.json.schema.loader.SchemaClient;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.exml.validate.external.api.ExternalValidator;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;

/**
 * JSON external validator using the everit/json-schema API.
 */
public class JSONValidator implements ExternalValidator {

  /**
   * The logger.
   */
  private static final Logger LOGGER = LogManager.getLogger(JSONValidator.class.getName());

  /**
   * The validation error message when the schema is empty. 
   */
  private static final String INVALID_ASSOCIATED_SCHEMA = "The JSON Schema is empty, does not contain any definition.";

  /**
   * The library schema object.
   */
  private Schema compiledSchema;

  /**
   * The exception thrown by the JSON Schema.
   */
  private ValidationException schemaException;

  /**
   * Used to generate warnings for ignored properties.
   */
  private JSONSchemaWarningsGenerator warningsGenerator;

  /**
   * Constructor.
   * @param schemaReader The schema reader to retrieve the schema input from.
   * @param schemaSystemId The schema system ID.
   * @param httpClient Used to resolve and get external schemas.
   */
  public JSONValidator(
      final Reader schemaReader,
      String schemaSystemId,
      final SchemaClient httpClient) {
    JSONObject schemaJson = null;
    try {
      schemaJson = new JSONObject(new JSONTokener(schemaReader), true, false);
      // With draft-07 support set, a "$schema" that everit doesn't know falls back to draft-07.
      SchemaLoader.SchemaLoaderBuilder loaderBuilder = SchemaLoader.builder().draftV7Support();
      if (httpClient != null) {
        loaderBuilder.schemaClient(httpClient);
      }
      compiledSchema = loaderBuilder.schemaJson(schemaJson).build().load().build();
      // An empty schema is stored as the schema exception. As a result validate reports only this
      // warning and never checks the instance.
      if (compiledSchema instanceof EmptySchema) {
        schemaException = new ValidationException(INVALID_ASSOCIATED_SCHEMA, schemaSystemId, ValidationSeverity.WARNING, null);
      }
      // The generator is created only when loading succeeded. Otherwise getIgnoredPropsWarnings
      // returns an empty list.
      warningsGenerator = new JSONSchemaWarningsGenerator(schemaJson, httpClient, schemaSystemId);
    } catch (JSONException je) {
      // This might happen when the JSON Schema is not valid.
      schemaException = new ValidationException(je.getMessage(), schemaSystemId, ValidationSeverity.ERROR, je);
      JSONValidationUtil.setExceptionLocation(schemaException, je.getLocation());
    } catch (SchemaException ex) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(ex, ex);
      }
      // A parse failure inside a loaded schema is reported against that schema's location. This
      // way the line and column taken from the JSONException refer to the right document.
      if (ex.getCause() instanceof JSONException) {
        if (ex.getSchemaLocation() != null) {
          schemaSystemId = JSONValidationUtil.getLocation(schemaSystemId, ex.getSchemaLocation());
        }
        schemaException = new ValidationException(ex.getMessage(), schemaSystemId, ValidationSeverity.ERROR, ex);
        JSONValidationUtil.setExceptionLocation(schemaException, ((JSONException) ex.getCause()).getLocation());
      } else {
        // Create the schema error located by the schema pointer of the received exception
        schemaException = JSONValidationUtil.createJsonSchemaException(ex.getSchemaLocation(), ex.getMessage(), true, schemaSystemId, httpClient, schemaJson);
      }
    } catch (Exception ex) {
      schemaException = new ValidationException(ex.getMessage(), schemaSystemId, ValidationSeverity.ERROR, ex);
    }
  }

  @Override
  public List<ValidationException> validate(
      final Reader reader,
      final String systemID,
      URIResolver uriResolver,
      Map<String, String> additionalProperties) {
    List<ValidationException> exList = new ArrayList<>(1);
    // Any schema problem replaces validation. The instance is not parsed, and only the schema
    // exception is returned.
    if (schemaException == null) {
      Object instanceObject = null;
      try {
        instanceObject = JSONUtil.createJsonInstance(reader);
        compiledSchema.validate(instanceObject);
      } catch (org.everit.json.schema.ValidationException ve) {
        exList = JSONValidationUtil.createValidationProblems(systemID, instanceObject, ve);
      } catch (JSONException je) {
        ValidationException e = new ValidationException(je.getMessage(), systemID, ValidationSeverity.ERROR, je);
        JSONValidationUtil.setExceptionLocation(e, je.getLocation());
        exList.add(e);
      }
    } else {
      exList.add(schemaException);
    }

    /* remove duplicated and mantain the order */
    Set<String> set = new HashSet<>();
    // Problems with the same message, line and column are collapsed, keeping the first occurrence.
    exList = exList.stream().filter(ex -> set.add(ex.getMessage() + ex.getLineNumber() + ex.getColumnNumber())).collect(Collectors.toList());
    // Collections.sort is stable, so problems at the same position keep their first-seen order.
    Collections.sort(exList,
        (p1, p2) -> {
          int diff = p1.getLineNumber() - p2.getLineNumber();
          return diff == 0 ? p1.getColumnNumber() - p2.getColumnNumber() : diff;
        });
    return exList;
  }

  @Override
  public ValidationException getSchemaException() {
    return schemaException;
  }

  /**
   * Gets the warnings specifying that there are ignored properties in the JSON Schema.
   * @return The list of warnings or an empty list if there aren't any.
   */
  public List<ValidationException> getIgnoredPropsWarnings() {
    List<ValidationException> warnings = new ArrayList<>();
    if (warningsGenerator != null) {
      // The version warning, when present, comes before the ignored-property warnings.
      ValidationException schemaVersionWarning = warningsGenerator.checkSchemaVersion(compiledSchema);
      if (schemaVersionWarning != null) {
        warnings.add(schemaVersionWarning);
      }
      for (ValidationException warning : warningsGenerator.getUnprocessedPropsWarnings(compiledSchema)) {
        warnings.add(warning);
      }
    }
    return warnings;
  }
}
