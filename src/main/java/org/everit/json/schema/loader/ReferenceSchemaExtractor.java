/*
 * Turns a "$ref" keyword in the current schema object into one schema builder through
 * ReferenceLookup, or returns no builders when the key is absent.
 */
package org.everit.json.schema.loader;

import java.util.Collections;
import java.util.List;

import org.everit.json.schema.Schema;
import org.everit.json.schema.SchemaException;

/**
 * Extracts Reference Schema objects from a schema json source.
 */
class ReferenceSchemaExtractor extends AbstractSchemaExtractor {

  /**
   * Constructor.
   *
   * @param defaultLoader
   *          The default schema loader.
   */
  ReferenceSchemaExtractor(SchemaLoader defaultLoader) {
    super(defaultLoader);
  }

  @Override
  List<Schema.Builder<?>> extract() {
    if (containsKey("$ref")) {
      String ref = require("$ref").requireString();
      try {
        return Collections.singletonList(new ReferenceLookup(schemaJson.ls).lookup(ref, schemaJson));
      } catch (SchemaException ex) {
        // A "not found" failure not flagged as a different location is repointed to this object's
        // "/$ref" member, and every SchemaException is then rethrown.
        if (!ex.isDifferentLocation() && ex.getMessage() != null 
            && ex.getMessage().endsWith("] not found")) {
          // get the JSON pointer location
          ex.setSchemaLocation(schemaJson.ls.locationOfCurrentObj()
              .concat("/$ref"));
        }
        throw ex;
      } catch (Exception ex) {
        // Other failures become a SchemaException at the same "/$ref" location, keeping only the
        // message.
        throw new SchemaException(schemaJson.ls.locationOfCurrentObj()
            .concat("/$ref"), ex.getMessage());
      }
    }
    return Collections.emptyList();
  }
}
