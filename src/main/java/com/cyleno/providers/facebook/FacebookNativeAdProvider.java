/*
 * Wraps a Facebook native ad for mediation. init stores the slot id and placement id and registers
 * test devices. load creates and loads a new NativeAd, and onAdLoaded copies its texts and images
 * into a NativeAdData that callers read through getNativeAdData. The host app shows that data in
 * its own view and passes the view to registerView for interaction handling; unregisterView undoes
 * this. Impressions are logged only when the caller invokes reportImpression, while request, fill
 * and click events are logged here.
 */
package com.cyleno.providers.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.MediationException;
import com.cyleno.mediation.NativeAdData;
import com.cyleno.mediation.NativeAdProvider;

public class FacebookNativeAdProvider implements com.facebook.ads.AdListener, Proguard.KeepMethods, NativeAdProvider {

    // region Members

    private String placementId;
    /**
     * Replaced on each load; onAdLoaded matches its callback against this field by identity.
     */
    private com.facebook.ads.NativeAd nativeAd;
    /**
     * Null until the first successful onAdLoaded, and kept from the last success even if a later
     * load fails.
     */
    private NativeAdData nativeAdData;
    private com.cyleno.mediation.AdListener listener;

    private String slotAdSourceId;
    //endregion


    // region Implementation - Interface: NativeAdProvider

    @Override
    public void registerView(View adView) {

        // Before any load there is no ad, so registering and unregistering do nothing.
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(adView);
        }
    }

    @Override
    public void unregisterView() {

        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public NativeAdData getNativeAdData() {

        return nativeAdData;

    }

    /**
     * Gives callers the raw NativeAd, null before any load, for SDK features that NativeAdData
     * does not carry.
     */
    @Override
    public Object getProviderSpecificNativeAdInstance() {

        return nativeAd;
    }

    /**
     * Driven by the caller: nothing in this class logs an impression on its own.
     */
    @Override
    public void reportImpression() {
        AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, slotAdSourceId);
    }

    // endregion


    // region Implementation - Interface: NativeAdProvider (lifecycle)

    @Override
    public void destroy() {

        try {
            if (this.nativeAd != null) {

                Logger.debug("Destroying: " + this.nativeAd.getClass().getSimpleName());
                this.nativeAd.destroy();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public String getProviderSpecificSlotId() {
        return placementId;
    }

    public void init(Object... params) throws MediationException {
        try {

            // Exactly two params, slot id then placement id; a wrong count is caught below,
            // reported and rethrown wrapped.
            if (params.length != 2) {
                throw new MediationException("Expecting 2 params, got: " + params.length);
            }

            this.slotAdSourceId = (String) params[0];
            this.placementId = (String) params[1];

            AdSettings.clearTestDevices();
            String[] testDevices = CyleNo.getProviderTestDevices("fan");
            // add debug mode devices
            if (testDevices != null && testDevices.length > 0) {
                Logger.debug("Debug settings - using FAN test devices");

                for (String testDevice : testDevices) {
                    AdSettings.addTestDevice(testDevice);
                }
            }

        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
            throw new MediationException("Error initializing FacebookNativeAdProvider: ", e);
        }
    }

    @Override
    public void load(Context context) {

        try {
            Logger.trace();

            // A new NativeAd is made on every call without checking for a load in progress; the
            // onAdLoaded of the old one is then ignored by the identity check.
            nativeAd = new NativeAd(context, this.placementId);

            nativeAd.setAdListener(this);

            nativeAd.loadAd();
            AdEventsManager.getInstance().logEvent(EventType.REQUEST, slotAdSourceId);

        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);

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
        return "FacebookNativeAdProvider";
    }


    @Override
    public void setListener(AdListener listener) {

        this.listener = listener;
    }
    // endregion


    // region Implementation - Interface: com.facebook.ads.AdListener

    @Override
    public void onAdClicked(Ad ignore) {

        try {
            // The click is logged even when no listener is set.
            AdEventsManager.getInstance().logEvent(EventType.CLICK, slotAdSourceId);
            if (listener != null) {
                listener.onClicked();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {

        // An ad other than the current nativeAd, such as one from a load that was replaced, only
        // triggers the assert call; the listener hears nothing and nativeAdData stays as it was.
        if (ad != nativeAd) {
            Logger.assertTrue(ad == nativeAd, "ad returned different then the one requested for:" + nativeAd.toString() + " / " + ad.toString());
        } else {

            try {
                Logger.trace();
                // FILL is logged before the data is built, so a fill can be logged for a load that
                // is then reported as INTERNAL_ERROR.
                AdEventsManager.getInstance().logEvent(EventType.FILL, slotAdSourceId);

                // If reading any field or image throws, the error is reported and the listener
                // is told that the load failed.
                nativeAdData = new NativeAdData(nativeAd.getAdTitle(),
                        nativeAd.getAdSubtitle(),
                        nativeAd.getAdBody(),
                        nativeAd.getAdCallToAction(),
                        new NativeAdData.Image(nativeAd.getAdIcon().getUrl(), nativeAd.getAdIcon().getWidth(), nativeAd.getAdIcon().getHeight()),
                        new NativeAdData.Image(nativeAd.getAdCoverImage().getUrl(), nativeAd.getAdCoverImage().getWidth(), nativeAd.getAdCoverImage().getHeight()),
                        nativeAd.getAdSocialContext(),
                        new NativeAdData.Image(nativeAd.getAdChoicesIcon().getUrl(), nativeAd.getAdChoicesIcon().getWidth(), nativeAd.getAdChoicesIcon().getHeight()),
                        nativeAd.getAdChoicesLinkUrl());

                Logger.debug("loaded");
                if (listener != null) {
                    listener.onLoaded(name());
                }
            } catch (Throwable e) {
                Logger.error("error:", e);
                ErrorReporter.getInstance().report(e);

                if (listener != null) {
                    listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                }
            }
        }
    }

    @Override
    public void onError(Ad ignore, com.facebook.ads.AdError facebookError) {

        // Unlike onAdLoaded, errors are not matched against nativeAd, so an error from a replaced
        // ad still reaches the listener.
        try {
            Logger.trace();
            Logger.debug("failed with code: " + facebookError.getErrorMessage());
            if (listener != null) {
                listener.onFailedToLoad(FacebookErrorMapper.mapErrorCode(facebookError.getErrorCode()));
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);

            // Fallback when the message, the mapping or the listener call throws.
            if (listener != null) {
                this.listener.onFailedToLoad(AdError.INTERNAL_ERROR);
            }
        }
    }

    // endregion
}
