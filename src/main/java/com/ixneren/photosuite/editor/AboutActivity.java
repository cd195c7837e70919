package com.ixneren.photosuite.editor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.InstallationId;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;

/**
 * Shows version, build date and support tag, with links to credits and terms, plus an ad banner.
 */
public class AboutActivity
extends android.support.v7.app.AppCompatActivity {
  private AdBanner adBanner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.photosuite_editor_activity_about);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    String versionStr = "Version " + ActivityViews.getVersionName(this) + " Built " + ActivityViews.getBuildDate(this);

    TextView tv = (TextView)this.findViewById(ViewIds.user_info);
    String uuid = InstallationId.getId(this);
    // The support tag is this installation's id.
    tv.setText("Support tag: " + uuid);
    tv = (TextView)this.findViewById(ViewIds.build_info);
    tv.setText(versionStr);
    tv.setOnClickListener(new AboutActivity$1(this));
    this.findViewById(ViewIds.credits).setOnClickListener(new AboutActivity$2(this));
    this.findViewById(ViewIds.terms_privacy).setOnClickListener(new AboutActivity$3(this));

    // Created last in onCreate. The pause, resume and destroy calls below rely on it existing.
    this.adBanner = AdBanner.create(this);
  }

  protected void openCredits() {
    Intent intent = new Intent(this, CreditsActivity.class);
    this.startActivity(intent);
  }

  protected void openTerms() {
    Intent intent = new Intent(this, TermsActivity.class);
    this.startActivity(intent);
  }

  @Override
  protected void onStop() {
    AnalyticsFactory.getAnalytics().endSession(this);
    super.onStop();
  }

  @Override
  protected void onStart() {
    // Analytics start runs before super.onStart, and stop runs before super.onStop.
    AnalyticsFactory.getAnalytics().startSession(this);
    super.onStart();
  }

  @Override
  protected void onPause() {
    // The banner is paused before super.onPause and resumed before super.onResume.
    this.adBanner.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    this.adBanner.resume();
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    this.adBanner.destroy();
    super.onDestroy();
  }
}
