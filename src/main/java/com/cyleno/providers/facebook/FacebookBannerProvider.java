/*
 * Wraps the Facebook Audience Network banner as a mediation banner. init stores the slot id, a
 * default placement and per-activity placements, and registers test devices. load then picks a
 * placement for the host activity and builds and loads an AdView, and the SDK callbacks report
 * back to the mediation listener. A loading flag blocks a second load until onAdLoaded or a
 * failure clears it. Request, fill and click events are logged against the slot id, and an
 * impression is logged each time getView wraps the shared adView in a FacebookBannerView.
 */
package com.cyleno.providers.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.common.android.ScreenUtils;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerRefreshable;
import com.cyleno.mediation.MediationException;
import com.cyleno.mediation.ProviderView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookBannerProvider implements com.facebook.ads.AdListener, Proguard.KeepMethods, BannerRefreshable {

    // region Members

    private static final String logTag = FacebookBannerProvider.class.getSimpleName();
    private String slotAdSourceId;
    AdView adView;
    private String placementId;
    private String defaultPlacementId;
    /**
     * Set on entry to load and cleared only by onAdLoaded and notifyFailedToLoad, so a load that
     * never gets either callback keeps blocking later loads.
     */
    private AtomicBoolean loading = new AtomicBoolean();
    private AdListener listener;
    /**
     * Raw map from activity simple class name to placement id, filled from the argument pairs
     * passed to init.
     */
    private Map placementIdsByActivity = new HashMap();

    /**
     * Every failure path goes through here, so the loading flag is cleared before the listener
     * hears of it; a throwing listener is logged and reported, not rethrown.
     */
    private void notifyFailedToLoad(AdError error) {
        try {
            this.loading.set(false);

            if (listener != null) {
                this.listener.onFailedToLoad(error);
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);
        }
    }


    // endregion


    // region Implementation - Interface: BannerRefreshable

    @Override
    public void destroy() {
        try {
            if (adView != null) {
                adView.destroy();
                // The listener is dropped only when an adView exists; destroying before any load
                // leaves it set.
                listener = null;
            }
        } catch (Throwable e) {
            Logger.error("could not destroy: ", e);
        }
    }

    @Override
    public ProviderView getView() {

        ProviderView view = null;
        try {
            // Each call logs one impression and returns a new wrapper around the current adView.
            AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, slotAdSourceId);
            view = new FacebookBannerView(this);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
        return view;
    }

    public void init(Object... args) throws MediationException {
        try {
            int length = args.length;
            // Accepts two args or any larger even count: 2 or 4 pass, 1 or 3 fail. The exception
            // thrown here is caught below, reported and wrapped again.
            if (length < 2 || (length > 2 && ((length == 2) || length % 2 != 0)))
                throw new MediationException("Expecting slotAdSourceId, default slot id, optionally followed by activity,fbPlacementId pairs. got: " + length + " args.");

            slotAdSourceId = (String) args[0];
            defaultPlacementId = (String) args[1];

            // Pairs after the first two are activity name then placement id, so args 2 and 3 add
            // one mapping; a repeated activity name keeps the last id.
            for (int i = 2; i < length; i += 2) {
                this.placementIdsByActivity.put((String) args[i], (String) args[i + 1]);
            }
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
            throw new MediationException("Error initializing FacebookBannerProvider: ", e);
        }
    }

    @Override
    public void load(Context context) {
        try {
            Logger.trace();
            // getAndSet returns the old value, so only the call that flips false to true goes on.
            if (loading.getAndSet(true)) {
                Logger.debug("already loading. aborting");
                return;
            }

            // A context that is not an Activity throws here and lands in the catch, which reports
            // INTERNAL_ERROR and clears the flag.
            Activity activity = (Activity) context;
            boolean useBigAd = ScreenUtils.isTablet(activity);

            String activityKey = activity.getClass().getSimpleName();

            // Looks up by simple class name, so MainActivity uses the id given after
            // "MainActivity" in init; with no entry, the default placement is used.
            placementId = (String) placementIdsByActivity.get(activityKey);

            if (placementId == null) {
                placementId = this.defaultPlacementId;
                Logger.debug("can't find specific placement id for activity, using default placement id");
            }

            Logger.debug("activity: " + activityKey + " fbPlacementId: " + placementId);

            // Tablets get the 90-height banner, other devices the 50-height one.
            adView = new AdView(activity, placementId, useBigAd ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            // A null setting leaves the SDK's child-directed flag as it was.
            if (AdsSettings.isForKids() != null)
                AdSettings.setIsChildDirected(AdsSettings.isForKids());

            Logger.debug("Loading ad.");
            adView.setAdListener(this);
            adView.loadAd();
            AdEventsManager.getInstance().logEvent(EventType.REQUEST, slotAdSourceId);
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);
            notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void setListener(final AdListener listener) {

        this.listener = listener;
    }

    //endregion


    // region Implementation - Interface: com.facebook.ads.AdListener

    @Override
    public void onAdClicked(Ad ad) {

        try {
            AdEventsManager.getInstance().logEvent(EventType.CLICK, slotAdSourceId);
            if (listener != null) {
                this.listener.onClicked();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {

        try {
            Logger.trace();
            loading.set(false);
            AdEventsManager.getInstance().logEvent(EventType.FILL, slotAdSourceId);
            if (listener != null) {
                listener.onLoaded("FacebookBannerProvider");
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void onError(final Ad ad, com.facebook.ads.AdError fbError) {

        try {
            Logger.trace();
            Logger.warn("reason: " + fbError.getErrorMessage() + " (" + fbError.getErrorCode() + ")");
            // If reading or mapping the error throws, the catch still fails the load with UNKNOWN,
            // so the flag is cleared either way.
            notifyFailedToLoad(FacebookErrorMapper.mapErrorCode(fbError.getErrorCode()));
        } catch (Throwable t) {
            notifyFailedToLoad(AdError.UNKNOWN);
        }
    }

    //endregion
}
