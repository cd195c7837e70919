package com.ixneren.ads;

import com.ixneren.common.android.R;

/**
 * Layout ids of the ad rows, from the generated R.
 */
public final class AdLayoutRes {
    public static final int gallery_row_native_ad = R.layout.gallery_row_native_ad;
}
