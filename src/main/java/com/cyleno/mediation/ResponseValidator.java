package com.cyleno.mediation;

/**
 * Tells whether a downloaded body may be used and cached.
 */
public interface ResponseValidator {

  boolean isValid(String body);
}
