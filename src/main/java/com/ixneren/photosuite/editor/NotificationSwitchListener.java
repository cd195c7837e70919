/*
 * Writes the notification switch's state into the activity's shared preference object and saves it
 * in the background.
 */
package com.ixneren.photosuite.editor;

import android.widget.CompoundButton;

class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
  final EditorSettingsActivity settingsActivity;
  NotificationSwitchListener(EditorSettingsActivity settingsActivity){
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    settingsActivity.notificationPrefs.setShowNotifications(isChecked);
    settingsActivity.notificationPrefs.saveAsync();
  }
}
