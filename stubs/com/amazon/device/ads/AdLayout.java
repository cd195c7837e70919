// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
// loadAd shows a plain placeholder banner (an orange "Ad" text view) and reports it through the
// listener, or onAdFailedToLoad(REQUEST_ERROR) when no app key is registered.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdLayout extends FrameLayout implements Ad {
    private DefaultAdListener listener;
    private int timeout;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(new AdTargetingOptions());
    }

    public void loadAd(AdTargetingOptions options) {
        removeAllViews();
        if (AdRegistration.appKey != null && !AdRegistration.appKey.isEmpty()) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.rgb(255, 153, 0));
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        AdRegistration.deliver(this, listener);
    }

    public void destroy() {
        removeAllViews();
    }
}
