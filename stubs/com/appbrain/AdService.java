// Stand-in for the AppBrain SDK (com.appbrain): only the members this project calls.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AdService {
    /** The stand-in has no ads to show: it logs the request and reports it shown once init ran. */
    public boolean showInterstitial(Context context) {
        Log.i("AppBrain", "stand-in interstitial for " + context);
        return AppBrain.initialized;
    }
}
