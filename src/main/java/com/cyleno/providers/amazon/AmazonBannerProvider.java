/*
 * Adapts an Amazon AdLayout banner to the mediation layer. init stores the placement id and app
 * key, load registers the key, builds a layout in the given Activity and starts a request whose
 * results an AmazonBannerAdListener relays, and getView wraps the layout in an AmazonBannerView.
 * placementId, listener and adLayout are package-private so that the listener and view classes can
 * read them. pause and resume do nothing for this network.
 */
package com.cyleno.providers.amazon;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.AndroidUtils;
import com.cyleno.common.android.CrashReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.common.android.ScreenUtils;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerRefreshable;
import com.cyleno.mediation.BannerView;
import com.cyleno.mediation.MediationException;

public class AmazonBannerProvider implements Proguard.KeepMethods, BannerRefreshable {

    String placementId;
    private String appKey;

    AdListener listener;

    AdLayout adLayout;

    public void init(Object... params) throws MediationException {

        try {
            // A missing second param or a non-String value throws here and is rethrown as
            // MediationException.
            placementId = (String) params[0];
            appKey = (String) params[1];
        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
            throw new MediationException("Error initializing AmazonBannerProvider: ", e);
        }
    }

    @Override
    public BannerView getView() {

        BannerView result = null;

        try {

            Logger.log();
            // IMPRESSION is counted when the view is handed out; on failure null is returned.
            AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, placementId);
            result = new AmazonBannerView(this);

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }

        return result;
    }

    @Override
    public void load(Context context) {

        try {

            Logger.log();

            // context must be an Activity; any other Context fails this cast, ends in the catch,
            // and gives the listener UNKNOWN.
            Activity activity = (Activity) context;

            AdRegistration.setAppKey(appKey);

            // A non-null test device array, even an empty one, only turns on Amazon SDK logging;
            // no device ids are passed on.
            if(CyleNo.getProviderTestDevices("amazon") != null) {
                Logger.log("Debug settings - using AMAZON test devices");
                AdRegistration.enableLogging(true);
            }

            adLayout = new AdLayout(activity);

            // The height comes from ScreenUtils, while the width fills the parent.
            int bannerHeight = ScreenUtils.getDimension(activity);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            adLayout.setLayoutParams(layoutParams);

            // The request times out after 10000 ms.
            adLayout.setTimeout(10000);
            adLayout.setListener(new AmazonBannerAdListener(this));

            // Geolocation targeting is asked for only when fine location permission is granted;
            // otherwise a plain request is made.
            if (AndroidUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                AdTargetingOptions targetingOptions = new AdTargetingOptions();
                targetingOptions.enableGeoLocation(true);
                adLayout.loadAd(targetingOptions);
            } else {
                adLayout.loadAd();
            }

            AdEventsManager.getInstance().logEvent(EventType.REQUEST, placementId);

        } catch (Throwable e) {

            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);

            if (listener != null) {
                // Setup failures reach the listener as UNKNOWN, not INTERNAL_ERROR as in the AdMob
                // adapters.
                listener.onFailedToLoad(AdError.UNKNOWN);
            }
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

        try {

            Logger.log();

            // Only the layout is destroyed; the listener stays set.
            if (adLayout != null) {
                adLayout.destroy();
            }

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void setListener(AdListener listener) {

        this.listener = listener;
    }
}
