package com.cyleno;

import android.content.Context;

/**
 * General configuration for ad event tracking
 */
public class AdEventsConfig {

    private static AdEventsConfig instance;

    private AdEventsConfig() {
    }

    public static AdEventsConfig getInstance() {
        // Lazy singleton with no locking.
        if (instance == null) instance = new AdEventsConfig();
        return instance;
    }

    /**
     * Event tracking is disabled. Returns false!
     *
     * @return if tracking is enabled or not.
     */
    public boolean isEnabled() {
        // Because this is always false, AdEventsManager never creates a dispatcher, never
        // schedules alarms and drops every logged event.
        return false;
    }

    private String getServerBase(Context context) {
        return PiqPreferences.getInstance(context).getServerBase();
    }

    public String getUploadUrl(Context context) {
        return getServerBase(context) + "/events/upload";
    }

    public String getBaseUrl(Context context) {
        return getServerBase(context);
    }
}
