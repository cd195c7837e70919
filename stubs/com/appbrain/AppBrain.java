// Stand-in for the AppBrain SDK (com.appbrain): only the members this project calls.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ads = new AdService();
    static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static AdService getAds() {
        return ads;
    }
}
