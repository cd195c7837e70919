// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
package com.amazon.device.ads;

import android.text.TextUtils;
import android.util.Log;

public class AdRegistration {
    static String appKey;
    static boolean logging;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    /** The stand-in's load: a placeholder ad, or REQUEST_ERROR when no app key is set. */
    static void deliver(final Ad ad, final DefaultAdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (logging) {
                    Log.d("AmazonAds", "stand-in load, app key: " + appKey);
                }
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appKey)) {
                    listener.onAdFailedToLoad(ad, new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key"));
                } else {
                    listener.onAdLoaded(ad, new AdProperties());
                }
            }
        });
    }
}
