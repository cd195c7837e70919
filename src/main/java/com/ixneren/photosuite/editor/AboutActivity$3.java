package com.ixneren.photosuite.editor;

import android.view.View;

/**
 * Terms link. Opening the screen is left to the activity's openTerms.
 */
class AboutActivity$3
implements View.OnClickListener {
  final AboutActivity activity;

  AboutActivity$3(AboutActivity aboutActivity) {
    this.activity=aboutActivity;
  }

  @Override
  public void onClick(View v) {
    this.activity.openTerms();
  }
}
