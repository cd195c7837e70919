/*
 * Holds two persisted values, the user country code and the last activity time, and builds the
 * event server base URL. getInstance creates one shared instance that reads both values from the
 * "piqPrefs" shared preferences as it is built. The setters change only memory. save() writes both
 * values back under the same keys that PreferencesLoader reads.
 */
package com.cyleno;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.BuildFlags;
import com.cyleno.common.android.RemoteConfig;

/**
 * Shared preferences support
 */
public class PiqPreferences {
    String userCountryCode;
    long lastActivityTime;
    private Context context;
    private static PiqPreferences instance;

    private PiqPreferences(Context context) {
        this.context = context;
        // Values load on a separate thread, waited for here, so that they never overwrite a value
        // set right after getInstance, and getters never return them unloaded.
        PreferencesLoader loader = new PreferencesLoader(this, context);
        loader.start();
        try {
            loader.join();
        } catch (InterruptedException e) {
            // If this thread is interrupted, the join ends early and the fields may still be
            // unloaded when the constructor returns.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The application context from the first call is kept. Contexts passed on later calls are
     * ignored.
     */
    public static PiqPreferences getInstance(Context context) {
        if (null == instance) {
            instance = new PiqPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("usercc", userCountryCode);
        editor.putLong("lalt", lastActivityTime);
        // apply() commits in memory at once and writes to disk asynchronously.
        editor.apply();
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }

    public String getUserCountryCode() {
        return this.userCountryCode;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public String getServerBase() {
        // Test builds always use the fixed dev server. Other builds use the remote config value,
        // or the default URL when none is set.
        return BuildFlags.isTestBuild()
                ? "http://dev-server.example:8888"
                : RemoteConfig.getInstance().getString("mediation_instuctions_base_server", "https://mediation-server.example");
    }
}
