package com.ixneren.ads.lib.res;

import com.ixneren.ads.lib.R;

/**
 * View ids used by the ads library's screens, set from the generated R.
 */
public final class IdRes {
    public static final int rate_dialog_title = R.id.rate_dialog_title;
    public static final int message_text = R.id.message_text;
    public static final int plus_one_button = R.id.plus_one_button;
    public static final int noButton = R.id.noButton;
    public static final int laterButton = R.id.laterButton;
    public static final int rateButton = R.id.rateButton;
}
