/*
 * Adapts an Amazon InterstitialAd to the mediation layer. init stores the placement id and app
 * key, and load registers the key and requests an ad whose callbacks an
 * AmazonInterstitialAdListener relays through the package-private listener and placementId fields.
 * showInterstitial displays the loaded ad and logs IMPRESSION only when showing succeeds. Load
 * failures of any kind reach the listener as UNKNOWN.
 */
package com.cyleno.providers.amazon;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.AndroidUtils;
import com.cyleno.common.android.CrashReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;
import com.cyleno.mediation.MediationException;

public class AmazonInterstitialProvider implements Proguard.KeepMethods, InterstitialProvider {

    protected static final String TAG = AmazonInterstitialProvider.class.getSimpleName();

    String placementId;
    private String appKey;

    private InterstitialAd interstitialAd;
    AdListener listener;

    public void init(Object... params) throws MediationException {

        // Exactly two params are needed, the placement id and then the Amazon app key; a
        // non-String value is rethrown as MediationException.
        if(params.length != 2) {
            throw new MediationException("Expecting 2 params, got: "+params.length);
        }

        try {
            placementId = (String) params[0];
            appKey = (String) params[1];

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
            throw new MediationException("Error initializing AmazonInterstitialProvider: ", e);
        }
    }

    @Override
    public void load(Context context) {

        try {

            Logger.log();

            // On API level 15 and below no request is made: the listener gets UNKNOWN right away
            // and no REQUEST event is logged.
            if(Build.VERSION.SDK_INT <= 15) {
                if (listener != null) {
                    listener.onFailedToLoad(AdError.UNKNOWN);
                }

                return;
            }

            // context must be an Activity; any other Context fails this cast and ends in the catch
            // with UNKNOWN.
            Activity activity = (Activity) context;

            AdRegistration.setAppKey(appKey);

            // A non-null test device array, even an empty one, only turns on Amazon SDK logging.
            if(CyleNo.getProviderTestDevices("amazon") != null) {
                Logger.log("Debug settings - using AMAZON test devices");
                AdRegistration.enableLogging(true);
            }

            interstitialAd = new InterstitialAd(activity);
            // The request times out after 20000 ms, twice the banner's timeout.
            interstitialAd.setTimeout(20000);
            interstitialAd.setListener(new AmazonInterstitialAdListener(this));

            // Geolocation targeting is asked for only when fine location permission is granted.
            if (AndroidUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                AdTargetingOptions targetingOptions = new AdTargetingOptions();
                targetingOptions.enableGeoLocation(true);
                interstitialAd.loadAd(targetingOptions);
            } else {
                interstitialAd.loadAd();
            }

            AdEventsManager.getInstance().logEvent(EventType.REQUEST, placementId);

        } catch (Throwable e) {

            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);

            // The fallback call has its own try, so a listener that throws while handling the
            // failure is reported instead of escaping load.
            try {

                if (listener != null) {
                    listener.onFailedToLoad(AdError.UNKNOWN);
                }
            } catch (Throwable e2) {
                Logger.log("error: ", e2);
                CrashReporter.getInstance().report(e2);
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean showInterstitial(Context context) {

        boolean result = false;

        try {

            Logger.log();

            // load must have completed its setup first; any Throwable here, including one from a
            // missing ad, leaves the result false.
            result = this.interstitialAd.showAd();

            if (result) {
                AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, placementId);
            }

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }

        return result;
    }

    @Override
    public void destroy() {

    }
}
