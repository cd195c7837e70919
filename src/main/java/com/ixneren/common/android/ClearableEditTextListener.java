/*
 * Receives ClearableEditText events: each text change, a submit from the keyboard or submit
 * button, and a clear-button reset.
 */
package com.ixneren.common.android;

public interface ClearableEditTextListener {
  public void onTextEdited(ClearableEditText clearableEditText, String text);
  public void onTextSubmitted(ClearableEditText clearableEditText, String text);
  public void onClearRequested(ClearableEditText clearableEditText);
}
