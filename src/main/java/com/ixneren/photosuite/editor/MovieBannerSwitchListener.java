/*
 * Saves the movie-banner switch state as the extended-templates preference in the background. It
 * fires for taps, row toggles and setChecked calls alike.
 */
package com.ixneren.photosuite.editor;

import android.widget.CompoundButton;

import com.ixneren.photosuite.PhotoSuitePrefs;

class MovieBannerSwitchListener implements CompoundButton.OnCheckedChangeListener {
  final EditorSettingsActivity settingsActivity;
  MovieBannerSwitchListener(EditorSettingsActivity settingsActivity){
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    PhotoSuitePrefs.getInstance(settingsActivity).setUseExtendedTemplates(isChecked).saveAsync();
  }
}
