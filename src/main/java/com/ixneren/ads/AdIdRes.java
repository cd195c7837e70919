package com.ixneren.ads;

import com.ixneren.common.android.R;

/**
 * View ids of the ad rows, from the generated R.
 */
public final class AdIdRes {
    public static final int native_ad_container = R.id.native_ad_container;

    public static final int native_ad_top = R.id.native_ad_top;
}
