package com.cyleno.mediation;

/**
 * Mediation instructions that can't be used: either a bad file (the body failed validation) or a
 * syntax error (the body looked right but did not parse).
 */
public class InstructionsValidationException extends Exception {

  private final boolean badFile;

  public InstructionsValidationException(String message, boolean badFile) {
    super(message);
    this.badFile = badFile;
  }

  public boolean isBadFile() {
    return badFile;
  }
}
