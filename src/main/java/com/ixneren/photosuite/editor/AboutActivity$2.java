package com.ixneren.photosuite.editor;

import android.view.View;

/**
 * Credits link. Opening the screen is left to the activity's openCredits.
 */
class AboutActivity$2
implements View.OnClickListener {
  final AboutActivity activity;

  AboutActivity$2(AboutActivity aboutActivity) {
    this.activity=aboutActivity;
  }

  @Override
  public void onClick(View v) {
    this.activity.openCredits();
  }
}
