/*
 * Wraps a Facebook interstitial for mediation. init stores the slot id and a single placement id
 * and registers test devices. load throttles, then creates and loads a fresh InterstitialAd, and
 * the SDK callbacks pass load, error, click, display and dismiss on to the mediation listener. A
 * static map of last request times per placement, shared by every instance, enforces a 15 second
 * window between real requests. showInterstitial is meant to follow a reported load; before any
 * load it returns false, because the missing ad throws inside its try.
 */
package com.cyleno.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;
import com.cyleno.mediation.MediationException;

import java.util.HashMap;
import java.util.Map;

public class FacebookInterstitialProvider implements InterstitialAdListener, Proguard.KeepMethods, InterstitialProvider {

    // region members

    private final static String logTag = FacebookInterstitialProvider.class.getSimpleName();
    /**
     * Maps placement id to the currentTimeMillis of its last real request; because it is static,
     * two instances with the same placement throttle each other.
     */
    private static Map lastRequestTimes = new HashMap();
    private String slotAdSourceId;
    private String placementId;
    private InterstitialAd interstitialAd;
    private AdListener listener;
    // endregion


    // region Implementation - Interface: InterstitialProvider

    @Override
    public void destroy() {

        try {
            if (interstitialAd != null) {
                Logger.debug("Destroying: " + this.interstitialAd.getClass().getSimpleName());

                interstitialAd.destroy();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void init(Object... args) throws MediationException {
        try {
            // Exactly two args, slot id then placement id; any other count is rejected and,
            // through the catch below, reported and wrapped again.
            if (args.length != 2) {
                throw new MediationException("Expecting 2 params, got: " + args.length);
            }

            slotAdSourceId = (String) args[0];
            placementId = (String) args[1];

            AdSettings.clearTestDevices();
            String[] testDevices = CyleNo.getProviderTestDevices("fan");
            // add debug mode devices
            if (testDevices != null && testDevices.length > 0) {
                Logger.debug("Debug settings - using FAN test devices");

                for (String testDevice : testDevices) {
                    AdSettings.addTestDevice(testDevice);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
            throw new MediationException("Error initializing FacebookInterstitialProvider: ", t);
        }
    }

    @Override
    public void load(Context context) {
        try {
            Logger.trace();

            long requestTime = System.currentTimeMillis();
            Long lastRequestTime = (Long) lastRequestTimes.get(this.placementId);

            // prevent frequent LoadTooFrequently errors
            if (lastRequestTime != null && (requestTime - lastRequestTime) <= 15000) {
                // With no listener, the throttled call just returns and reports nothing.
                if (listener != null) {
                    // An instance that has not loaded its own ad yet, such as a second one sharing
                    // the placement, takes the fast-fail branch.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        Logger.warn("Frequent call, will display previous interstitial.");
                        // The earlier ad object is reported as loaded only when it is ready.
                        listener.onLoaded(name());
                    } else {
                        Logger.warn("Preventing frequent load error, fast-failing.");
                        listener.onFailedToLoad(AdError.INVALID_REQUEST);
                    }
                }
                return;
            }

            if (Logger.isVerbose()) {
                if (lastRequestTime != null) {
                    Logger.warn("Last request: " + (requestTime - lastRequestTime) + " ago");
                } else {
                    Logger.warn("first request");
                }
            }

            // Releases the previous ad before the field is replaced; destroy swallows its own
            // errors, so it cannot abort the load.
            destroy();
            interstitialAd = new InterstitialAd(context, this.placementId);
            interstitialAd.setAdListener(this);
            // The time is stored before loadAd, so it counts even if the request later fails or
            // throws.
            lastRequestTimes.put(this.placementId, requestTime);

            interstitialAd.loadAd();
            AdEventsManager.getInstance().logEvent(EventType.REQUEST, slotAdSourceId);
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);

            // The nested try keeps a throwing listener from escaping load; such an error is only
            // logged and reported.
            try {
                if (listener != null) {
                    listener.onFailedToLoad(AdError.UNKNOWN);
                }
            } catch (Throwable e2) {
                Logger.error("error:", e2);
                ErrorReporter.getInstance().report(e2);
            }
        }
    }

    public String name() {

        return "FacebookInterstitialProvider";
    }

    @Override
    public void setListener(AdListener listener) {

        this.listener = listener;
    }

    @Override
    public boolean showInterstitial(Context context) {

        boolean isAdShowing = false;

        try {
            Logger.trace();
            // Returns the SDK's show result; if interstitialAd is still null or show throws, the
            // catch leaves false.
            isAdShowing = interstitialAd.show();
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);
        }
        return isAdShowing;
    }

    // endregion


    // region Implementation - Interface: InterstitialAdListener


    @Override
    public void onAdClicked(Ad ad) {

        try {
            Logger.trace();
            AdEventsManager.getInstance().logEvent(EventType.CLICK, slotAdSourceId);
            if (listener != null) {
                listener.onClicked();
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {

        try {
            Logger.trace();
            // Logs FILL on every SDK load callback; the throttled path in load reports onLoaded
            // without logging a second fill.
            AdEventsManager.getInstance().logEvent(EventType.FILL, slotAdSourceId);
            Logger.debug("loaded");
            if (listener != null) {
                listener.onLoaded(name());
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError error) {

        try {
            Logger.trace();
            Logger.debug("failed with code: " + error.getErrorMessage());
            if (listener != null) {
                listener.onFailedToLoad(FacebookErrorMapper.mapErrorCode(error.getErrorCode()));
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);

            // Fallback when reading or mapping the error, or the listener call itself, throws.
            if (listener != null) {
                listener.onFailedToLoad(AdError.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

        try {
            Logger.trace();
            // Dismissal only notifies the listener; no event is logged.
            if (listener != null) {
                listener.onDismissed();
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

        try {
            Logger.trace();

            // The impression is logged when the SDK reports the ad as displayed, not when
            // showInterstitial is called.
            AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, slotAdSourceId);
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }

    // endregion
}
