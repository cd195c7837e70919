/*
 * Adapts an AdMob InterstitialAd to the mediation layer. init stores the placement and ad unit
 * ids, load creates the ad and requests it with this object as its AdListener, and
 * showInterstitial later displays it if AdMob reports it as loaded. AdMob callbacks are passed on
 * to the mediation listener and logged as events: REQUEST after loadAd, FILL on load, IMPRESSION
 * when the ad opens, and CLICK when the user leaves the app through it. Failures go to
 * CrashReporter and, during loading, become onFailedToLoad calls.
 */
package com.cyleno.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.CrashReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.InterstitialProvider;
import com.cyleno.mediation.MediationException;

public class AdmobInterstitialProvider extends AdListener implements Proguard.KeepMethods, InterstitialProvider {

    private String placementId;
    private String adUnitId;

    /**
     * Null until load runs; each load replaces it with a fresh ad.
     */
    private InterstitialAd interstitialAd;

    private com.cyleno.mediation.AdListener listener;

    public void init(Object... params) throws MediationException {

        // Expects the placement id and then the ad unit id; a wrong count or a non-String value
        // ends in MediationException.
        if (params.length != 2) {
            throw new MediationException("Expecting 2 arguments, got: " + params.length);
        }

        try {
            placementId = (String) params[0];
            adUnitId = (String) params[1];
        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
            throw new MediationException("Error initializing AdmobInterstitialProvider: ", e);
        }
    }

    @Override
    public void load(Context context) {

        try {

            Logger.log();

            // The ad is built on the application context, so only that context is held by the ad.
            Context applicationContext = context.getApplicationContext();

            interstitialAd = new InterstitialAd(applicationContext);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(this);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            String[] providerTestDevices = CyleNo.getProviderTestDevices("admob");

            // Each configured id is added as an AdMob test device; a null or empty array leaves
            // the request unchanged.
            if (providerTestDevices != null && providerTestDevices.length > 0) {
                Logger.log("Debug settings - using admob test devices");

                for (String providerTestDevice : providerTestDevices) {
                    adRequestBuilder.addTestDevice(providerTestDevice);
                }
            }

            AdRequest adRequest = adRequestBuilder.build();

            interstitialAd.loadAd(adRequest);

            // REQUEST is logged only after loadAd returns without throwing.
            AdEventsManager.getInstance().logEvent(EventType.REQUEST, placementId);

        } catch (Throwable e) {

            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);

            // Any Throwable during setup reaches the listener as INTERNAL_ERROR.
            if (listener != null) {
                listener.onFailedToLoad(AdError.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onAdClosed() {

        try {

            Logger.log();

            if (listener != null) {
                listener.onDismissed();
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
        }

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        try {

            Logger.log();

            if (listener != null) {

                // For example, ERROR_CODE_NETWORK_ERROR becomes NETWORK_ERROR; unlisted codes
                // become UNKNOWN.
                AdError adError = AdmobErrorMapper.toAdError(errorCode);

                listener.onFailedToLoad(adError);
            }

        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);

            // If mapping or the listener throws, the listener is called again with INTERNAL_ERROR
            // so that a failure is still delivered.
            if (listener != null) {
                listener.onFailedToLoad(AdError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * For interstitials the click comes from this callback, because onAdOpened below counts the
     * impression instead.
     */
    @Override
    public void onAdLeftApplication() {

        try {

            AdEventsManager.getInstance().logEvent(EventType.CLICK, placementId);
            if (listener != null) {
                listener.onClicked();
            }

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }

    }

    @Override
    public void onAdLoaded() {

        try {

            Logger.log();
            AdEventsManager.getInstance().logEvent(EventType.FILL, placementId);

            if (listener != null) {
                listener.onLoaded("AdmobInterstitialProvider");
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdOpened() {

        try {
            Logger.log();
            // Only IMPRESSION is logged; the mediation listener is not told that the ad opened.
            AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, placementId);
        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void setListener(com.cyleno.mediation.AdListener listener) {

        this.listener = listener;
    }

    @Override
    public boolean showInterstitial(Context context) {

        boolean showInterstitial = false;

        // load must have run first, since interstitialAd is assigned only there; while AdMob has
        // not finished loading, nothing is shown and false is returned.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            showInterstitial = true;
        }

        return showInterstitial;
    }

    /**
     * Gives a readable name for an AdMob code; a code outside the four listed gives "UNKNOWN: "
     * followed by the number, so an unlisted 42 yields "UNKNOWN: 42".
     */
    private static String convertErrorCodeToString(int errorCode) {

        String str;

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                str = "INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                str = "INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                str = "NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                str = "NO_FILL";
                break;
            default:
                str = "UNKNOWN: " + errorCode;
                break;
        }

        return str;
    }
}
