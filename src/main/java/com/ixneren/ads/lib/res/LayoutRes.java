package com.ixneren.ads.lib.res;

import com.ixneren.ads.lib.R;

/**
 * Layouts used by the ads library's screens, set from the generated R.
 */
public final class LayoutRes {
    public static final int activity_common_code_rate_app_dialog = R.layout.activity_common_code_rate_app_dialog;
}
