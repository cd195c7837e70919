/*
 * A background thread that copies the two stored preference values into its owning PiqPreferences.
 * The PiqPreferences constructor starts and joins it.
 */
package com.cyleno;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.ThreadUtils;

class PreferencesLoader extends Thread {
    final PiqPreferences owner;
    final Context context;

    PreferencesLoader(PiqPreferences owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        ThreadUtils.setBackgroundPriority();

        SharedPreferences sharedPrefs = context.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE);
        owner.setUserCountryCode(sharedPrefs.getString("usercc", null));
        // With no saved time, the current time is used, so a first run counts as activity now.
        owner.setLastActivityTime(sharedPrefs.getLong("lalt", System.currentTimeMillis()));
    }
}
