package com.cyleno;

import com.cyleno.common.android.RemotePrefsSource;

/**
 * Set as the RemoteConfig prefs source in CyleNo.init; it supplies only the URL.
 */
final class RemotePreferences extends RemotePrefsSource {
    @Override
    public String getRemotePrefsUrl() {
        return "https://s3.amazonaws.com/acme-remoteprefs/acme_remote_prefs";
    }
}
