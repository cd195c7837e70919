/*
 * Row tap toggles the render-acceleration switch; RenderAccelerationSwitchListener then saves the
 * inverse preference.
 */
package com.ixneren.photosuite.editor;

import android.view.View;

class RenderAccelerationRowClickListener implements View.OnClickListener {
  final EditorSettingsActivity settingsActivity;
  RenderAccelerationRowClickListener(EditorSettingsActivity settingsActivity){
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onClick(View v) {
    settingsActivity.renderAccelerationSwitch.toggle();        
  }
}
