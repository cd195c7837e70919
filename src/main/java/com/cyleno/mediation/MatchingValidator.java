/*
 * Accepts a response body only if InstructionsParser.VALIDATION_PATTERN matches the entire string,
 * because matches() rejects partial matches.
 */
package com.cyleno.mediation;

import java.util.regex.Matcher;

class MatchingValidator implements ResponseValidator {

  final MediationInstructionsLoader loader;

  MatchingValidator(MediationInstructionsLoader loader) {
    this.loader = loader;
  }

  @Override
  public boolean isValid(String body) {
    final Matcher m = InstructionsParser.VALIDATION_PATTERN.matcher(body);
    return m.matches();
  }
}
