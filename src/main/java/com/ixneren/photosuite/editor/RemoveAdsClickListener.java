/*
 * Forwards a tap on the remove-ads row to the settings activity's purchase flow.
 */
package com.ixneren.photosuite.editor;

import android.view.View;

class RemoveAdsClickListener implements View.OnClickListener{
  final EditorSettingsActivity settingsActivity;
  RemoveAdsClickListener(EditorSettingsActivity settingsActivity){
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onClick(View v) {
    settingsActivity.onRemoveAdsClicked();
  }
}
