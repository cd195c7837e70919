/*
 * Row tap flips the stored notification preference and mirrors it on the switch before saving in
 * the background.
 */
package com.ixneren.photosuite.editor;

import android.view.View;
import android.widget.CompoundButton;

class NotificationRowClickListener  implements View.OnClickListener{
  final EditorSettingsActivity settingsActivity;
  final CompoundButton notificationSwitch;
  
  NotificationRowClickListener(EditorSettingsActivity settingsActivity, CompoundButton notificationSwitch){
    this.settingsActivity = settingsActivity;
    this.notificationSwitch = notificationSwitch;
  }

  @Override
  public void onClick(View v) {
    boolean isShowNotifications = settingsActivity.notificationPrefs.isShowNotifications();
    settingsActivity.notificationPrefs.setShowNotifications(!isShowNotifications);
    // Setting the switch also fires NotificationSwitchListener, which writes and saves the same
    // value again.
    notificationSwitch.setChecked(!isShowNotifications);
    settingsActivity.notificationPrefs.saveAsync();          
  }
}
