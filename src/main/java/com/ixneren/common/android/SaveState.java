/*
 * Four states of a save action: ready to save, saving, saved and failed.
 */
package com.ixneren.common.android;

public enum SaveState {
  SAVE,
  SAVING,
  SAVED,
  ERROR
}
