/*
 * Stand-in for the host editor, which loads JSONValidator and can't be had here. It does the
 * host's part and no more: loads a schema, prints its problems and warnings, then validates each
 * document and prints its problems.
 */
package ro.dalvetec.exml.validate.external.host;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.loader.SchemaClient;

import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.json.JSONValidator;

/**
 * Runs the validator as the host does: <code>ValidatorHost schema.json document.json...</code>
 */
public final class ValidatorHost {

  private ValidatorHost() {
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.err.println("Usage: ValidatorHost schema.json document.json...");
      System.exit(2);
    }
    String schemaSystemId = new File(args[0]).toURI().toString();
    // The host's own client: each URL it is given is resolved against the schema's system ID.
    SchemaClient schemaClient = url -> {
      try {
        return new URL(new URL(schemaSystemId), url).openStream();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    };
    JSONValidator validator;
    try (Reader schemaReader = Files.newBufferedReader(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
      validator = new JSONValidator(schemaReader, schemaSystemId, schemaClient);
    }
    List<ValidationException> schemaProblems = new ArrayList<>();
    if (validator.getSchemaException() != null) {
      schemaProblems.add(validator.getSchemaException());
    }
    schemaProblems.addAll(validator.getIgnoredPropsWarnings());
    print(schemaProblems);
    for (int i = 1; i < args.length; i++) {
      File document = new File(args[i]);
      try (Reader reader = Files.newBufferedReader(document.toPath(), StandardCharsets.UTF_8)) {
        print(validator.validate(reader, document.toURI().toString(), null, null));
      }
    }
  }

  private static void print(List<ValidationException> problems) {
    for (ValidationException problem : problems) {
      System.out.println(problem.getSeverity() + " " + problem.getSystemId() + " " + problem.getLineNumber() + ":"
          + problem.getColumnNumber() + " " + problem.getMessage());
    }
  }
}
