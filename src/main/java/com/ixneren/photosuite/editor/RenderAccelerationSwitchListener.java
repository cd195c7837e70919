/*
 * Saves the inverse of the switch as the HD export preference. Checking acceleration stores false,
 * and unchecking it stores true.
 */
package com.ixneren.photosuite.editor;

import android.widget.CompoundButton;

import com.ixneren.photosuite.PhotoSuitePrefs;

class RenderAccelerationSwitchListener implements CompoundButton.OnCheckedChangeListener {
  final EditorSettingsActivity settingsActivity;
  RenderAccelerationSwitchListener(EditorSettingsActivity settingsActivity){
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    PhotoSuitePrefs.getInstance(settingsActivity).setUseHdExport(!isChecked).saveAsync();          

  }
}
