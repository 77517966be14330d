/*
 * Builds validators from inline schema text and checks where each schema fault, syntax error,
 * warning and document problem is placed. The load helpers join schema lines under SCHEMA_ID and
 * give the validator a client that serves other schemas from a map; validate feeds document lines
 * under DOCUMENT_ID; placed turns each problem into severity, system ID and line:column, so a test
 * can check a whole list as one string. Columns in the expected strings count from 1 on the line,
 * as the worked numbers below show.
 */
package ro.dalvetec.exml.validate.external.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.everit.json.schema.loader.SchemaClient;
import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.validate.external.api.ValidationException;

/**
 * Drives JSONValidator as the host does.
 */
class JSONValidatorTest {

  private static final String SCHEMA_ID = "file:/schemas/main.json";

  private static final String DOCUMENT_ID = "file:/documents/doc.json";

  private static JSONValidator load(Map<String, String> otherSchemas, String... schemaLines) {
    // A referred URL is resolved against SCHEMA_ID before lookup, so "other.json" is looked up as
    // "file:/schemas/other.json"; map keys must be those absolute forms.
    SchemaClient client = url -> new ByteArrayInputStream(
        otherSchemas.get(URI.create(SCHEMA_ID).resolve(url).toString()).getBytes(StandardCharsets.UTF_8));
    return new JSONValidator(new StringReader(String.join("\n", schemaLines)), SCHEMA_ID, client);
  }

  private static JSONValidator load(String... schemaLines) {
    return load(Collections.emptyMap(), schemaLines);
  }

  private static List<ValidationException> validate(JSONValidator validator, String... documentLines) {
    // The resolver and the host properties are both null, which the host's API allows.
    return validator.validate(new StringReader(String.join("\n", documentLines)), DOCUMENT_ID, null, null);
  }

  /**
   * @return Each problem as "SEVERITY systemId line:column".
   */
  private static List<String> placed(List<ValidationException> problems) {
    return problems.stream().map(p -> p.getSeverity() + " " + p.getSystemId() + " " + p.getLineNumber() + ":"
        + p.getColumnNumber()).collect(Collectors.toList());
  }

  @Test
  void schemaFaultIsReportedAtItsPlaceAndReplacesValidation() {
    JSONValidator validator = load(
        "{",
        "  \"properties\": {",
        "    \"a\": {\"type\": 5}",
        "  }",
        "}");
    ValidationException schemaException = validator.getSchemaException();
    assertEquals("[ERROR " + SCHEMA_ID + " 3:19]", placed(Collections.singletonList(schemaException)).toString());
    List<ValidationException> problems = validate(validator, "{\"a\": 1}");
    assertEquals(1, problems.size());
    // Once loading has failed, validate returns that same problem instead of checking the
    // document.
    assertEquals(schemaException, problems.get(0));
  }

  @Test
  void schemaSyntaxErrorIsReportedAtItsPlace() {
    JSONValidator validator = load(
        "{",
        "  \"type\": \"object\",",
        "  \"required\": [\"a\",]",
        "}");
    // In `  "required": ["a",]` the stray ] stands at column 20.
    assertEquals("[ERROR " + SCHEMA_ID + " 3:20]", placed(validate(validator, "{}")).toString());
  }

  @Test
  void emptySchemaIsOnlyWarnedAbout() {
    List<ValidationException> problems = validate(load("{}"), "[");
    // The document "[" is not even complete JSON, yet only the empty-schema warning comes back,
    // with no position.
    assertEquals("[WARNING " + SCHEMA_ID + " 0:0]", placed(problems).toString());
    assertEquals("The JSON Schema is empty, does not contain any definition.", problems.get(0).getMessage());
  }

  @Test
  void missingInternalDefinitionIsReportedAtTheRef() {
    JSONValidator validator = load(
        "{",
        "  \"type\": \"object\",",
        "  \"properties\": {",
        "    \"a\": {\"$ref\": \"#/definitions/missing\"}",
        "  }",
        "}");
    // The $ref value in `    "a": {"$ref": ...}` starts at column 19, so the missing target is
    // reported where it is referred to.
    assertEquals("[ERROR " + SCHEMA_ID + " 4:19]", placed(validate(validator, "{}")).toString());
  }

  @Test
  void missingExternalDefinitionIsReportedInTheOtherSchema() {
    String other = String.join("\n",
        "{",
        "  \"definitions\": {",
        "    \"name\": {\"type\": \"string\"}",
        "  }",
        "}");
    JSONValidator validator = load(Collections.singletonMap("file:/schemas/other.json", other),
        "{",
        "  \"properties\": {\"a\": {\"$ref\": \"other.json#/definitions/missing\"}}",
        "}");
    // In the other schema, `  "definitions": {` has its { at column 18: the fault is placed in
    // that file, at the last part of the pointer that exists.
    assertEquals("[ERROR file:/schemas/other.json 2:18]", placed(validate(validator, "{}")).toString());
  }

  @Test
  void documentProblemsArePlacedAndSortedByPosition() {
    JSONValidator validator = load(
        "{",
        "  \"properties\": {",
        "    \"a\": {\"properties\": {\"b\": {\"items\": {\"type\": \"integer\"}}}},",
        "    \"c\": {\"type\": \"string\"}",
        "  }",
        "}");
    List<ValidationException> problems = validate(validator,
        "{",
        "  \"c\": 1,",
        "  \"a\": {\"b\": [1,",
        "     \"x\"]}",
        "}");
    assertEquals("[ERROR " + DOCUMENT_ID + " 2:8, ERROR " + DOCUMENT_ID + " 4:6]", placed(problems).toString());
  }

  @Test
  void sameProblemAtTheSamePlaceIsReportedOnce() {
    JSONValidator validator = load("{\"items\": {\"allOf\": [{\"type\": \"string\"}, {\"type\": \"string\"}]}}");
    // Both identical allOf branches fail on the 5 at 2:3, yet only one problem is expected.
    assertEquals("[ERROR " + DOCUMENT_ID + " 2:3]", placed(validate(validator, "[", "  5]")).toString());
  }

  @Test
  void documentSyntaxErrorIsReportedAtItsPlace() {
    List<ValidationException> problems = validate(load("{\"type\": \"object\"}"),
        "{",
        "  \"a\": 1,",
        "  \"b\": ]",
        "}");
    // In `  "b": ]` the ] stands at column 8.
    assertEquals("[ERROR " + DOCUMENT_ID + " 3:8]", placed(problems).toString());
  }

  @Test
  void ignoredPropertyInReferredDefinitionIsWarnedAbout() {
    JSONValidator validator = load(
        "{",
        "  \"properties\": {\"a\": {\"$ref\": \"#/definitions/name\"}},",
        "  \"definitions\": {",
        "    \"name\": {",
        "      \"type\": \"string\",",
        "      \"colour\": \"red\"",
        "    }",
        "  }",
        "}");
    List<ValidationException> warnings = validator.getIgnoredPropsWarnings();
    // The warning points at the value "red" (column 17), not at the key "colour".
    assertEquals("[WARNING " + SCHEMA_ID + " 6:17]", placed(warnings).toString());
    assertEquals("Not a JSON Schema keyword. This property is ignored by validation engine: \"colour\"",
        warnings.get(0).getMessage());
  }

  @Test
  void draft201909SchemaIsNoticedAndValidatesAsDraft07() {
    JSONValidator validator = load(
        "{",
        "  \"$schema\": \"https://json-schema.org/draft/2019-09/schema\",",
        "  \"items\": {\"type\": \"string\"},",
        "  \"foo\": 1",
        "}");
    assertNull(validator.getSchemaException());
    List<ValidationException> warnings = validator.getIgnoredPropsWarnings();
    // The first warning is the draft-07 notice at the $schema value (column 14); the second is for
    // "foo", whose 1 stands at column 10.
    assertEquals("[WARNING " + SCHEMA_ID + " 2:14, WARNING " + SCHEMA_ID + " 4:10]", placed(warnings).toString());
    assertEquals("The JSON Schema will be validated using draft-07 specification.", warnings.get(0).getMessage());
    // In "[5]" the 5 at column 2 fails the string type, so the items keyword is still enforced.
    assertEquals("[ERROR " + DOCUMENT_ID + " 1:2]", placed(validate(validator, "[5]")).toString());
  }
}
