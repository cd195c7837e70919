/*
 * Shows the about screen: version and build date, an installation support tag, and links to
 * credits and terms, with an ad banner paused, resumed and destroyed along with the activity.
 * Analytics sessions start in onStart and end in onStop. Seven taps on the build line ask the pack
 * unlock notifier to fire.
 */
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
import android.view.View;
import com.ixneren.common.android.SingletonBase;
import com.ixneren.content.packs.PackUnlockNotifier;

public class AboutActivity
extends android.support.v7.app.AppCompatActivity {
  private AdBanner adBanner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.photosuite_editor_activity_about);
    // Needs a theme that supplies a support action bar; otherwise getSupportActionBar returns null
    // and this call throws.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    String versionStr = "Version " + ActivityViews.getVersionName(this) + " Built " + ActivityViews.getBuildDate(this);

    TextView tv = (TextView)this.findViewById(ViewIds.user_info);
    String uuid = InstallationId.getId(this);
    tv.setText("Support tag: " + uuid);
    tv = (TextView)this.findViewById(ViewIds.build_info);
    tv.setText(versionStr);
    tv.setOnClickListener(new BuildInfoTapCounter(this));
    this.findViewById(ViewIds.credits).setOnClickListener(new CreditsLinkListener(this));
    this.findViewById(ViewIds.terms_privacy).setOnClickListener(new TermsLinkListener(this));

    // Created last in onCreate; onPause, onResume and onDestroy use it without null checks, so it
    // must exist before any of them runs.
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
    // The session starts before super.onStart and ends before super.onStop, bracketing the time
    // the screen is visible.
    AnalyticsFactory.getAnalytics().startSession(this);
    super.onStart();
  }

  @Override
  protected void onPause() {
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

  static class BuildInfoTapCounter
  implements View.OnClickListener {
    final AboutActivity activity;
    /**
     * Counts taps on the build info line; it resets to 0 on the seventh tap, so every further
     * seventh tap fires again.
     */
    int clickCount=0;

    BuildInfoTapCounter(AboutActivity aboutActivity) {
      this.activity=aboutActivity;
    }

    @Override
    public void onClick(View v) {
      ++this.clickCount;
      if (this.clickCount >= 7) {
        this.clickCount = 0;
        // getIdentifier looks the drawable up by name in the app's own package and yields 0 when
        // no such resource exists. The shared singleton must be a PackUnlockNotifier, or the cast
        // on the next line throws.
        int iconId = this.activity.getResources().getIdentifier("notification_icon", "drawable", ActivityViews.getPackageName(this.activity));
        ((PackUnlockNotifier) SingletonBase.getInstance()).notifyIfDue(this.activity, iconId, true);
      }
    }
  }

  static class CreditsLinkListener
  implements View.OnClickListener {
    final AboutActivity activity;

    CreditsLinkListener(AboutActivity aboutActivity) {
      this.activity=aboutActivity;
    }

    @Override
    public void onClick(View v) {
      this.activity.openCredits();
    }
  }

  static class TermsLinkListener
  implements View.OnClickListener {
    final AboutActivity activity;

    TermsLinkListener(AboutActivity aboutActivity) {
      this.activity=aboutActivity;
    }

    @Override
    public void onClick(View v) {
      this.activity.openTerms();
    }
  }
}
