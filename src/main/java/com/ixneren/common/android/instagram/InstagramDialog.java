/*
 * Dialog hosting a WebView that shows the authorize page under a title bar, sized from fixed dp
 * dimensions chosen by orientation. OAuthWebViewClient watches its navigation, shows and hides the
 * loading spinner, reports the code or error to the AuthListener, then dismisses the dialog. The
 * views are built in onCreate, so webView exists by the time onStart loads the URL.
 */
package com.ixneren.common.android.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InstagramDialog extends Dialog {
  /**
   * Width and height in dp for landscape and portrait; onCreate converts them to pixels.
   */
  static final float[] landscapeSize = new float[] { 460, 260 };

  static final float[] portraitSize = new float[] { 320, 420 };

  static final FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT,
      ViewGroup.LayoutParams.FILL_PARENT
  );

  /**
   * Package-visible so OAuthWebViewClient can reach these fields directly.
   */
  ProgressDialog progressDialog;
  TextView titleView;
  WebView webView;
  AuthListener listener;

  private LinearLayout container;
  private String url;

  public InstagramDialog(Context context, String url, AuthListener listener) {
    super(context);
    this.url = url;
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressDialog = new ProgressDialog(getContext());
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage("Loading...");

    // The container must exist before setupTitle and setupWebView run, since both add views to it.
    container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);

    setupTitle();
    setupWebView();

    Display display = getWindow().getWindowManager().getDefaultDisplay();
    float scale = getContext().getResources().getDisplayMetrics().density;

    // Only a display taller than it is wide counts as portrait; a square display gets the
    // landscape size.
    float[] dimensions = display.getWidth() < display.getHeight() ? portraitSize : landscapeSize;
    // Example: portrait at density 2.0 gives 320*2+0.5=640.5, truncated to 640 px wide, and
    // 420*2+0.5 gives 840 px high; the added 0.5 rounds to the nearest pixel.
    addContentView(container, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
  }

  @Override
  protected void onStart() {
    super.onStart();

    //Clear cookies to force a fresh login
    CookieSyncManager.createInstance(getContext());
    CookieManager.getInstance().removeAllCookie();

    // This runs each time the dialog is shown, so the login page loads afresh on every show.
    webView.loadUrl(url);
  }

  private void setupTitle() {
    // Window features must be requested before content is added; this runs before addContentView
    // at the end of onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    titleView = new TextView(getContext());
    titleView.setText("Instagram");
    titleView.setTextColor(Color.WHITE);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    titleView.setBackgroundColor(Color.BLACK);
    titleView.setPadding(6, 4, 4, 4);
    container.addView(titleView);
  }

  private void setupWebView() {
    webView = new WebView(getContext());
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    // Redirects and page events go to OAuthWebViewClient, which uses this dialog's listener, views
    // and progress dialog.
    webView.setWebViewClient(new OAuthWebViewClient(this));

    webView.getSettings().setJavaScriptEnabled(true);

    webView.setLayoutParams(fillParams);
    container.addView(webView);
  }
}
