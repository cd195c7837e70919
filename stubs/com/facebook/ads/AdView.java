// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
// loadAd delivers a placeholder banner through the listener, or onError for an empty placement id.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Placeholder.load(this, placementId, adListener, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(Placeholder.view(getContext(), "Ad"), new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (adSize.height * getResources().getDisplayMetrics().density)));
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
