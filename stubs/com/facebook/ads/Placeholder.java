// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
// Builds the plain placeholder every ad here shows (a solid coloured "Ad" text view), and delivers
// every ad's load.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

class Placeholder {
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(59, 89, 152));
        view.setTextColor(Color.WHITE);
        return view;
    }

    static AdError noPlacement() {
        return new AdError(AdError.NO_FILL_ERROR_CODE, "empty placement id");
    }

    /** On the main thread: onError for an empty placement id, else fill runs and onAdLoaded. */
    static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable fill) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(ad, noPlacement());
                    return;
                }
                fill.run();
                listener.onAdLoaded(ad);
            }
        });
    }
}
