/*
 * Shows the credits page from the credits.html asset in a web view with a banner ad, and ties ad
 * and analytics sessions to the activity lifecycle. Tapping the rd view seven times opens a prompt
 * whose answer is passed to DebugCommands.
 */
package com.ixneren.photosuite.editor;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.FileUtils;
import com.ixneren.common.ProgressCallback;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.InputDialog;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.debugging.DebugCommands;

import java.io.IOException;

public class CreditsActivity extends android.support.v7.app.AppCompatActivity {

  private AdBanner adHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.photosuite_editor_activity_credits);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    WebView webView = (WebView) findViewById(ViewIds.webview);
    try {
      // If the asset cannot be read the exception is swallowed and the page stays blank.
      webView.loadData(FileUtils.readString(getAssets().open("credits.html"), new byte[4096]), "text/html", null);
    } catch (IOException e) {
      // ignore
    }

    findViewById(ViewIds.rd).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ++tapCount;

        // The equality check opens the prompt only on the seventh tap; later taps keep counting
        // past 7 and do not reopen it, so it opens once per activity instance.
        if (tapCount == 7) {
          promptQuest();
        }
      }
    });

    adHelper = BannerAds.loadBanner(this);
  }

  int tapCount;

  final void promptQuest() {
    InputDialog.showInputDialog(CreditsActivity.this, "What is your quest?", new ProgressCallback<String>() {

      @Override
      public void onProgress(String quest) {
        try {
          DebugCommands.run(CreditsActivity.this, quest);
        } catch (IllegalArgumentException e) {
          Toast.makeText(CreditsActivity.this, "Your wish is my command.",
              Toast.LENGTH_LONG).show();
        }
      }

    });
  }

  /**
   * The banner made in onCreate is paused, resumed and destroyed in step with the activity.
   */
  @Override
  protected void onPause() {
    adHelper.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    adHelper.resume();
    super.onResume();
  }

  @Override
  protected void onStop() {
    AnalyticsFactory.getAnalytics().endSession(this);
    super.onStop();
  }

  @Override
  protected void onStart() {
    AnalyticsFactory.getAnalytics().startSession(this);
    super.onStart();
  }

  @Override
  protected void onDestroy() {
    adHelper.destroy();
    super.onDestroy();
  }

}
