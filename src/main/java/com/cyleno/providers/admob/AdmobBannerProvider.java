/*
 * Adapts an AdMob AdView banner to the mediation layer: init stores the placement and ad unit ids,
 * load builds the view and starts a request, and the AdMob callbacks this class receives as the
 * view's AdListener are passed on to the mediation listener set through setListener. Each stage
 * also logs an ad event for the placement: REQUEST after loadAd, FILL on load, IMPRESSION when
 * getView hands out an AdmobBannerView, and CLICK when the ad opens. The adView field is shared
 * with AdmobBannerView, so load must run before getView yields a usable view. Most methods catch
 * Throwable and report or log it instead of letting it reach the caller.
 */
package com.cyleno.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.CrashReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.BannerRefreshable;
import com.cyleno.mediation.BannerView;
import com.cyleno.mediation.MediationException;

public class AdmobBannerProvider extends AdListener implements Proguard.KeepMethods, BannerRefreshable {

    private static final String TAG = AdmobBannerProvider.class.getSimpleName();

    private String placementId;
    private String adUnitId;

    /**
     * Mediation-side listener; it may be null, so each forwarding call checks it first.
     */
    private com.cyleno.mediation.AdListener listener;

    /**
     * Package-private so AdmobBannerView can return and destroy it; null until load runs.
     */
    AdView adView;

    @Override
    public void destroy() {

        try {

            Logger.log();

            // The listener is cleared only when a view existed, so calling destroy before load
            // leaves it set.
            if (adView != null) {
                adView.destroy();
                listener = null;
            }

        } catch (Throwable e) {
            Logger.log("error when trying to destroy: ", e);
        }
    }

    @Override
    public BannerView getView() {

        BannerView result = null;

        try {

            Logger.log();
            // IMPRESSION is counted when the view is handed out, not on any AdMob callback; on
            // failure null is returned.
            AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, placementId);
            result = new AdmobBannerView(this);

        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
        }

        return result;
    }

    public void init(Object... params) throws MediationException {

        // Exactly two params are needed, the placement id and then the AdMob ad unit id; a
        // non-String value fails the cast and is rethrown as MediationException.
        if(params.length != 2) {
            throw new MediationException("Expecting 2 param, got: "+params.length);
        }

        try {
            placementId = (String) params[0];
            adUnitId = (String) params[1];

        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
            throw new MediationException("Error initializing AdmobBannerProvider: ", e);
        }
    }

    @Override
    public void load(Context context) {

        try {

            Logger.log();

            adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // The child-directed tag is set only when the setting is non-null, so an unset value
            // leaves the request untagged rather than forcing false.
            if(AdsSettings.isForKids() != null) {
                adRequestBuilder.tagForChildDirectedTreatment(AdsSettings.isForKids());
            }

            String[] providerTestDevices = CyleNo.getProviderTestDevices("admob");

            // Each configured id is added as an AdMob test device; a null or empty array leaves
            // the request unchanged.
            if(providerTestDevices != null && providerTestDevices.length > 0) {
                Logger.log("Debug settings - using admob test devices");

                for (String providerTestDevice : providerTestDevices) {
                    adRequestBuilder.addTestDevice(providerTestDevice);
                }
            }

            AdRequest adRequest = adRequestBuilder.build();

            // The listener is attached before loadAd so that callbacks for this request reach this
            // object.
            adView.setAdListener(this);

            adView.loadAd(adRequest);

            AdEventsManager.getInstance().logEvent(EventType.REQUEST, placementId);

        } catch (Throwable e) {

            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);

            // Any Throwable during setup reaches the listener as INTERNAL_ERROR, and REQUEST is
            // not logged.
            if (listener != null) {
                listener.onFailedToLoad(AdError.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onAdClosed() {

        try {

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
                // For example, ERROR_CODE_NO_FILL becomes NO_FILL; unlisted codes become UNKNOWN.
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

    @Override
    public void onAdLoaded() {

        try {
            Logger.log();
            AdEventsManager.getInstance().logEvent(EventType.FILL, placementId);

            if (listener != null) {
                listener.onLoaded("AdmobBannerProvider");
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdOpened() {

        try {

            Logger.log();

            // For banners the opened callback counts as the click, so CLICK is logged and
            // onClicked is forwarded.
            AdEventsManager.getInstance().logEvent(EventType.CLICK, placementId);

            if (listener != null) {
                listener.onClicked();
            }

        } catch (Throwable e) {
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void pause() {

        try {
            Logger.log();

            // The AdView is paused and resumed only once load has created it; errors here are only
            // logged, not reported.
            if (adView != null) {
                adView.pause();
            }
        } catch (Throwable e) {
            Logger.log("crashed when trying to pause: ", e);
        }
    }

    @Override
    public void resume() {

        try {
            Logger.log();

            if (adView != null) {
                adView.resume();
            }

        } catch (Throwable e) {
            Logger.log("error when trying to resume: ", e);
        }
    }

    @Override
    public void setListener(com.cyleno.mediation.AdListener listener) {

        this.listener = listener;
    }
}
