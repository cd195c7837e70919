/*
 * Lazily built singleton that wraps one Google Analytics tracker and sends event hits. init must
 * run before the first getInstance, because the constructor reads the stored context. When
 * BuildFlags.isDebugMode is true, dry-run mode is set, so hits are built but not sent.
 */
package com.cyleno.common.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {

    private static Context appContext;
    private static AnalyticsTracker instance;

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    private Tracker tracker;
    private GoogleAnalytics analytics;

    private AnalyticsTracker() {
        analytics = GoogleAnalytics.getInstance(appContext);
        tracker = analytics.newTracker("UA-00000000-0");

        // Enable advertising collection for this tracker.
        tracker.enableAdvertisingIdCollection(true);
        if (BuildFlags.isDebugMode()) {
            Logger.debug("disabling analytics in debug mode");
            analytics.setDryRun(true);
            analytics.getLogger().setLogLevel(0);
        }
    }

    public static void init(Context app) {
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not held by this static field.
        appContext = app.getApplicationContext();
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    Tracker getTracker() {
        return tracker;
    }

    public void sendEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .build());
    }
}
