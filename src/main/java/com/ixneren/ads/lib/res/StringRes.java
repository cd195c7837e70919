package com.ixneren.ads.lib.res;

import com.ixneren.ads.lib.R;

/**
 * Strings used by the ads library's screens, set from the generated R.
 */
public final class StringRes {
    public static final int adslib_like_this_app = R.string.adslib_like_this_app;
    public static final int adslib_please_support_our_team = R.string.adslib_please_support_our_team;
}
