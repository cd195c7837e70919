package com.cyleno;

import android.content.Context;
import android.util.Log;

import com.cyleno.common.android.AnalyticsTracker;
import com.cyleno.common.android.AndroidUtils;
import com.cyleno.common.android.AnonymousUserId;
import com.cyleno.common.android.IoUtils;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.common.android.RemoteConfig;
import com.cyleno.common.android.TestDeviceConfig;
import com.cyleno.adevents.AdEventsManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SDK bootstrap and configuration
 */
public class CyleNo implements Proguard.KeepMethods {

    private static boolean debugReloadMediationInstructions = false;
    private static Map<String, String[]> providerTestDevices = new HashMap<String, String[]>();
    private static String accountId;
    private static String deviceHash;

    /**
     * Account id passed to {@link #init(Context, String)}
     *
     * @return account id
     */
    public static String getAccountId() {
        return accountId;
    }

    /**
     * DeviceHash is a hash of the Android id.
     *
     * @return hashed android id
     */
    public static String getDeviceHash() {
        return deviceHash;
    }

    /**
     * Get test devices configured for mediation provider via {@link #setProviderTestDevices(String, String[])}
     *
     * @param providerTag provider tag, e.g. "fan"
     * @return array of test device hashes
     */
    public static String[] getProviderTestDevices(String providerTag) {
        // Returns null for a provider tag that was never configured.
        return providerTestDevices.get(providerTag);
    }

    /**
     * Initializes configuration data needed by the SDK. Does nothing if already initialized.
     *
     * @param context   Application context
     * @param accountId Account ID
     */
    public static void init(Context context, String accountId) {
        // A non-null accountId marks the SDK as initialized, so later calls change nothing, even
        // with another id. If init is called with a null accountId the guard stays open, and the
        // whole sequence runs again on the next call.
        if (CyleNo.accountId == null) {
            setDeviceHash(context);

            if (TestDeviceConfig.isTestDevice()) {
                Log.w("acme", "**** Running in Acme development mode *****");
            }

            // accountId is assigned before the components below start, so getAccountId already
            // returns it while they initialize.
            CyleNo.accountId = accountId;
            AnalyticsTracker.init(context);
            AnonymousUserId.fetchAdvertisingId(context);
            AdEventsManager.init(context);
            // The prefs source is set first, then the remote config is loaded.
            RemoteConfig.setPrefsSource(new RemotePreferences());
            RemoteConfig.getInstance().load(context);
        }
    }

    /**
     * @return flag if reload of mediation instructions for testing on device is enabled
     */
    public static boolean isDebugReloadMediationInstructions() {
        return debugReloadMediationInstructions;
    }

    /**
     * Enables debug logging from the SDK on device.
     *
     * @param enabled whether debug logging is enabled
     */
    public static void setDebugLogEnabled(boolean enabled) {
        com.cyleno.common.android.Logger.setEnabled(enabled);
    }

    /**
     * Enables reloading of mediation instructions for debugging
     *
     * @param enabled whether reloading is enabled
     */
    public static void setDebugReloadMediationInstructions(boolean enabled) {
        CyleNo.debugReloadMediationInstructions = enabled;
    }

    /**
     * Configures device hash for test devices mappings
     *
     * @param context context used to read the Android id
     */
    public static void setDeviceHash(Context context) {
        String androidId = AndroidUtils.getAndroidId(context);

        try {
            // Locale.ENGLISH keeps upper-casing independent of the device locale. For example, a
            // 24-character Base64 string of a 16-byte digest ends in two "=" padding characters,
            // and removing them leaves 22 characters.
            deviceHash = IoUtils.md5Base64(androidId).toUpperCase(Locale.ENGLISH).replaceAll("=", "").trim();
        } catch (NoSuchAlgorithmException | IOException | NullPointerException e) {
            Logger.error("Can't get device hash:", e);
            // A fixed marker replaces the hash when hashing fails or there is no Android id, so
            // deviceHash still gets a value.
            deviceHash = "__UNKNOWN__";
        }

        Logger.debug("Acme Debugging Device hash: " + deviceHash);
    }

    /**
     * Configure provider test device mappings.
     *
     * @param providerTag Provider tag
     * @param hashes      One or more device hashes
     */
    public static void setProviderTestDevices(String providerTag, String[] hashes) {
        // Replaces any earlier mapping for the tag. The array reference is stored as given.
        providerTestDevices.put(providerTag, hashes);
    }
}
