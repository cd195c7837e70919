/*
 * Watches the login web view. When a URL starts with the redirect URI, it reads an error or the
 * code from it, reports to the dialog's AuthListener and closes the dialog. Page loads show and
 * hide the progress dialog and copy the page title into the title bar.
 */
package com.ixneren.common.android.instagram;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OAuthWebViewClient extends WebViewClient {
  final InstagramDialog dialog;

  OAuthWebViewClient(InstagramDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Log.d("Instagram-WebView", "Redirecting URL " + url);

    // Returning true stops the web view from loading the redirect; other URLs return false and
    // load normally.
    if (url.startsWith(InstagramClient.redirectUri)) {
      String error = Uri.parse(url).getQueryParameter("error");
      if (error != null) {
        String description = Uri.parse(url).getQueryParameter("error_description");
        dialog.listener.onAuthError(description != null ? description : error);
        dialog.dismiss();
        return true;
      }
      // Takes the text after the first '='; for example "x?code=abc" gives "abc".
      String urls[] = url.split("=");
      dialog.listener.onAuthCodeReceived(urls[1]);
      dialog.dismiss();
      return true;
    }

    return false;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Log.d("Instagram-WebView", "Page error: " + description);

    super.onReceivedError(view, errorCode, description, failingUrl);
    // Any page error ends the login and closes the dialog.
    dialog.listener.onAuthError(description);

    dialog.dismiss();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    Log.d("Instagram-WebView", "Loading URL: " + url);
    super.onPageStarted(view, url, favicon);
    // The spinner is shown only while the dialog is visible, so loads after dismissal do not bring
    // it up.
    if (dialog.isShowing()) {
      dialog.progressDialog.show();
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    String title = dialog.webView.getTitle();
    // An empty or missing page title keeps the previous title text.
    if (title != null && title.length() > 0) {
      dialog.titleView.setText(title);
    }
    Log.d("Instagram-WebView", "onPageFinished URL: " + url);
    dialog.progressDialog.dismiss();
  }
}
