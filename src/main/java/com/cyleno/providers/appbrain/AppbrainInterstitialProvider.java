package com.cyleno.providers.appbrain;

import android.content.Context;

import com.appbrain.AppBrain;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;
import com.cyleno.mediation.MediationException;

/**
 * Interstitial provider that reports a load at once, without waiting for an ad, and shows on
 * demand through AppBrain.
 */
public class AppbrainInterstitialProvider implements Proguard.KeepMethods, InterstitialProvider {

    private AdListener listener;
    private boolean sdkInitialized = false;

    private String adSourceId;

    @Override
    public void destroy() {

        // nothing to do
    }

    /**
     * Takes exactly one argument: the slot ad source id that tags every logged event.
     */
    public void init(Object... args) throws MediationException {
        if (args.length !=1){
            throw new MediationException("Expecting slotAdSourceId argument, got :" + args.length + " args.");
        }

        adSourceId = (String) args[0];
    }

    @Override
    public void load(Context context) {

        // The flag makes AppBrain.init(context) run only once per instance, however often load is called.
        if (!sdkInitialized) {
            AppBrain.init(context);
            sdkInitialized = true;
        }
        if (listener != null) {
            listener.onLoaded("AppbrainInterstitialProvider");
        }
    }

    @Override
    public void setListener(AdListener listener) {

        this.listener = listener;
    }

    @Override
    public boolean showInterstitial(Context context) {
        // Request, fill and impression are all logged at show time, and true is always returned.
        AdEventsManager.getInstance().logEvent(EventType.REQUEST, adSourceId);
        AdEventsManager.getInstance().logEvent(EventType.FILL, adSourceId);
        AppBrain.getAds().showInterstitial(context);
        AdEventsManager.getInstance().logEvent(EventType.IMPRESSION, adSourceId);
        return true;
    }
}
