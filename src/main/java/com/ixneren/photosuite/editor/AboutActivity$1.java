package com.ixneren.photosuite.editor;

import android.view.View;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.SingletonBase;
import com.ixneren.content.packs.PackUnlockNotifier;

/**
 * Counts taps on the build info. Every seventh tap resets the count and calls notifyIfDue with
 * true.
 */
class AboutActivity$1
implements View.OnClickListener {
  final AboutActivity activity;
  int clickCount=0;

  AboutActivity$1(AboutActivity aboutActivity) {
    this.activity=aboutActivity;
  }

  @Override
  public void onClick(View v) {
    ++this.clickCount;
    if (this.clickCount >= 7) {
      this.clickCount = 0;
      // The icon is looked up by name in this app's package. getIdentifier returns 0 when no such
      // icon exists.
      int iconId = this.activity.getResources().getIdentifier("notification_icon", "drawable", ActivityViews.getPackageName(this.activity));
      ((PackUnlockNotifier) SingletonBase.getInstance()).notifyIfDue(this.activity, iconId, true);
    }
  }
}
