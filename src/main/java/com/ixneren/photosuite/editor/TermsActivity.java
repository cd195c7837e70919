/*
 * Screen that shows a web page in a WebView and hides a loading view once the page finishes. The
 * page URL is the remote config string stored under the key given by NameLocator's holder. It
 * forwards lifecycle calls to a banner ad and starts and ends an analytics session around the
 * visible period.
 */
package com.ixneren.photosuite.editor;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.locator.NameHolder;
import com.ixneren.photosuite.editor.locator.NameLocator;
import android.graphics.Bitmap;

public class TermsActivity extends android.support.v7.app.AppCompatActivity {
  private AdBanner adBanner;
  View loadingView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(Layout.photosuite_editor_activity_terms);

    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayHomeAsUpEnabled(true);

    loadingView = findViewById(ViewIds.loading);

    WebView webView = (WebView) findViewById(ViewIds.webview);
    // The loading view stays as laid out until the first page finishes; after that, this client
    // leaves it hidden.
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView webView, String url) {
        loadingView.setVisibility(View.GONE);
      }
    });

    NameHolder nameHolder = NameLocator.getNameHolder();
    // The holder supplies only the config key; the URL itself is whatever string
    // RemoteConfigManager holds for that key.
    String url = RemoteConfigManager.getInstance().getString(nameHolder.getName());
    webView.loadUrl(url);

    // Assigned here because onPause and onResume use adBanner without a null check.
    adBanner = BannerAds.loadBanner(this);
  }

  @Override
  protected void onPause() {
    // The banner is paused before the activity pauses and resumed before super.onResume, so it is
    // never active while the activity is paused.
    adBanner.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    adBanner.resume();
    super.onResume();
  }

  @Override
  protected void onStop() {
    // The session ends before super.onStop and starts before super.onStart, so it spans the
    // activity's visible period.
    AnalyticsFactory.getAnalytics().endSession(this);
    super.onStop();
  }

  @Override
  protected void onStart() {
    AnalyticsFactory.getAnalytics().startSession(this);
    super.onStart();
  }

  static class LoadingViewClient extends WebViewClient {

    final TermsActivity termsActivity;

    LoadingViewClient(final TermsActivity activity) {
      termsActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
      return false;
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
      termsActivity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
      termsActivity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
      termsActivity.loadingView.setVisibility(View.GONE);
    }
  }
}
