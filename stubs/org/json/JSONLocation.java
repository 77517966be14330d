/*
 * Stand-in for an org.json that records where each value stands, which can't be had here. It
 * holds only the members that this project and everit-json-schema call, and hands reading on to
 * jackson-core.
 */
package org.json;

/**
 * Where a value stands in a JSON text: from its first character to just past its last, lines and
 * columns counted from 1.
 */
public class JSONLocation {

  private final int line;
  private final int column;
  private final int endLine;
  private final int endColumn;

  JSONLocation(int line, int column, int endLine, int endColumn) {
    this.line = line;
    this.column = column;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public int getEndLine() {
    return endLine;
  }

  public int getEndColumn() {
    return endColumn;
  }
}
