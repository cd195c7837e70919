// Stand-in: the Play billing service is not available here. This is the result type the billing
// helper reports; written from its callers, not from the service's code.
package com.ixneren.common.android.billing.inapp;

/**
 * Outcome of a billing call: a response code (0 is success) and a message.
 */
public class IabResult {
  private final int response;
  private final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isSuccess() {
    return response == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    return message + " (response: " + response + ")";
  }
}
