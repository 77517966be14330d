/*
 * Stand-in for the host editor's external validator API, which the host hands in and which can't
 * be had here.
 */
package ro.dalvetec.exml.validate.external.api;

/**
 * The severity of a validation problem.
 */
public enum ValidationSeverity {
  ERROR,
  WARNING
}
