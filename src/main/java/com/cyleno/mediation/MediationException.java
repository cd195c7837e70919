/*
 * Checked exception for mediation failures, carrying a message and optionally the underlying
 * cause.
 */
package com.cyleno.mediation;

public class MediationException extends Exception {

  public MediationException(String detailMessage) {
    super(detailMessage);
  }

  public MediationException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
