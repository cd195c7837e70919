package com.ixneren.common.gallery.res;

import com.ixneren.common.android.R;

/**
 * String ids of the gallery grid rows, from the generated R.
 */
public final class StringRes {
    public static final int app_name = R.string.app_name;

    public static final int please_rate_app = R.string.please_rate_app;
}
