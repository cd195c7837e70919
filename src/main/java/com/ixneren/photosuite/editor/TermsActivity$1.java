package com.ixneren.photosuite.editor;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the activity's loading view while a page loads. It is hidden on finish or on error, so a
 * failed load does not leave it showing.
 */
class TermsActivity$1 extends WebViewClient {

  final TermsActivity termsActivity;

  TermsActivity$1(final TermsActivity this$0) {
    termsActivity = this$0;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webview, String s) {
    // false keeps every link loading inside this WebView.
    return false;
  }

  @Override
  public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
    termsActivity.loadingView.setVisibility(0);
  }

  @Override
  public void onReceivedError(WebView webview, int i, String s, String s1) {
    termsActivity.loadingView.setVisibility(8);
  }

  @Override
  public void onPageFinished(WebView webview, String s) {
    termsActivity.loadingView.setVisibility(8);
  }
}
