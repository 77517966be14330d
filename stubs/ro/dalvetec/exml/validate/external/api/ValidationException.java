/*
 * Stand-in for the host editor's external validator API, which the host hands in and which can't
 * be had here.
 */
package ro.dalvetec.exml.validate.external.api;

/**
 * A validation problem, with the file and the place where it stands.
 */
public class ValidationException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String systemId;
  private final ValidationSeverity severity;
  private int lineNumber;
  private int columnNumber;
  private int endLineNumber;
  private int endColumnNumber;

  public ValidationException(String message, String systemId, ValidationSeverity severity, Throwable cause) {
    super(message, cause);
    this.systemId = systemId;
    this.severity = severity;
  }

  public String getSystemId() {
    return systemId;
  }

  public ValidationSeverity getSeverity() {
    return severity;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public int getColumnNumber() {
    return columnNumber;
  }

  public void setColumnNumber(int columnNumber) {
    this.columnNumber = columnNumber;
  }

  public void setEndLineNumber(int endLineNumber) {
    this.endLineNumber = endLineNumber;
  }

  public void setEndColumnNumber(int endColumnNumber) {
    this.endColumnNumber = endColumnNumber;
  }
}
