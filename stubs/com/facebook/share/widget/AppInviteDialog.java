// Stand-in for the Facebook Share SDK (com.facebook.share): only the members this project calls.
// There is no Facebook app or account here: the dialog can always be asked for, and showing it
// only logs the invite's app link.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final String TAG = "AppInviteDialog";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i(TAG, "app invite: " + content.getApplinkUrl());
    }
}
