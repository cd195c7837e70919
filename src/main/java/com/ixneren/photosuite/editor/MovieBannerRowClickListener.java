/*
 * Row tap toggles the movie-banner switch; MovieBannerSwitchListener then saves the new state.
 */
package com.ixneren.photosuite.editor;

import android.view.View;

class MovieBannerRowClickListener implements View.OnClickListener {
  final EditorSettingsActivity settingsActivity;
  MovieBannerRowClickListener(EditorSettingsActivity settingsActivity){
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onClick(View v) {
    settingsActivity.movieBannerSwitch.toggle();        
  }
}
