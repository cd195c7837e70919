/*
 * Tracks page loading for the controller. pageLoaded goes false when any page starts and true when
 * it finishes, and searchImages only starts a search while it is true.
 */
package com.ixneren.common.android.net;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixneren.common.android.Logger2;

class WebClient extends WebViewClient {

    final ImageSearchController controller;

    WebClient(ImageSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger2.logError("ImageSearchController", "Page started " + url);
        controller.pageLoaded = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger2.logError("ImageSearchController", "Page finished " + url);
        controller.pageLoaded = true;
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only logged and leave pageLoaded as it is; searchImages reloads the home page
        // when it is called while the flag is false.
        Logger2.logError("ImageSearchController", "Page error " + errorCode);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
