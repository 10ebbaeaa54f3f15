/*
 * Declares an empty public class with no fields or methods.
 */
package it.misanor;

public class _codice {}
