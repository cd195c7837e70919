package com.ixneren.photosuite.editor;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.ixneren.common.android.RateAppIntentBuilder;
import com.ixneren.photosuite.colors.ViewIds;

/**
 * The launcher's own drawer items: settings, the rate prompt and about. True closes the drawer.
 */
class DrawerItemClickListener implements MenuItem.OnMenuItemClickListener {
  final Activity activity;

  DrawerItemClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int id = item.getItemId();
    if (id == ViewIds.menu_settings) {
      activity.startActivity(new Intent(activity, EditorSettingsActivity.class));
    } else if (id == ViewIds.menu_rate) {
      activity.startActivity(new RateAppIntentBuilder(activity).withFlag(false));
    } else if (id == ViewIds.menu_about) {
      activity.startActivity(new Intent(activity, AboutActivity.class));
    } else {
      return false;
    }
    return true;
  }
}
