/*
 * Promo screen for the collage maker app: the cancel button closes it, the download button logs an
 * analytics event and opens that app's store page with a referrer built from the source extra, and
 * every resume finishes it with RESULT_OK once that app is installed. Analytics sessions open in
 * onStart and close in onStop.
 */
package com.ixneren.photosuite.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;

public class PhotoCollageMakerPromoActivity extends Activity {
  private String source;
  private View downloadButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.photosuite_activity_photo_collage_maker_promo);

    findViewById(ViewIds.cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    downloadButton = findViewById(ViewIds.download);
    downloadButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startDownload();
      }
    });

    // source comes from the starting intent. It falls back to "photosuite_drawer" when there is
    // none.
    source = getIntent().getStringExtra("source");
    if (source == null) {
      source = "photosuite_drawer";
    }
  }

  @Override
  public void onResume() {
    // check if app is installed and continue to it
    super.onResume();

    // There is no movie here, so when the app is missing, resuming does nothing beyond the
    // superclass call.
    if (ActivityViews.isPackageInstalled(this, "com.ixneren.collagemaker")) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getAnalytics().startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsFactory.getAnalytics().endSession(this);
  }

  /**
   * Only utm_source carries the source; the campaign is fixed, giving for the default source
   * &referrer=utm_source%3Dphotosuite_drawer%26utm_medium%3D<medium>%26utm_campaign%3DPCMPromo,
   * with %3D and %26 standing for encoded '=' and '&'.
   */
  final void startDownload() {
    AnalyticsFactory.getAnalytics().trackEvent("PCMPromoDownloadClick");
    String medium = ActivityViews.getPackageName(this);
    String playUrlSuffix = "&referrer=utm_source%3D" + source + "%26utm_medium%3D"
        + medium + "%26utm_campaign%3DPCMPromo";

    ActivityViews.openStorePage(this, "com.ixneren.collagemaker", playUrlSuffix);
  }
}
