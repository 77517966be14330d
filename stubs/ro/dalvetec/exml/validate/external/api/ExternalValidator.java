/*
 * Stand-in for the host editor's external validator API, which the host hands in and which can't
 * be had here.
 */
package ro.dalvetec.exml.validate.external.api;

import java.io.Reader;
import java.util.List;
import java.util.Map;

import javax.xml.transform.URIResolver;

/**
 * A validator that the host loads and calls for each document.
 */
public interface ExternalValidator {

  /**
   * Validates a document.
   * @param reader The document's content.
   * @param systemID The document's system ID.
   * @param uriResolver The host's URI resolver, may be <code>null</code>.
   * @param additionalProperties Host properties, may be <code>null</code>.
   * @return The problems found.
   */
  List<ValidationException> validate(Reader reader, String systemID, URIResolver uriResolver,
      Map<String, String> additionalProperties);

  /**
   * @return The problem of the schema itself, or <code>null</code> when there is none.
   */
  ValidationException getSchemaException();
}
