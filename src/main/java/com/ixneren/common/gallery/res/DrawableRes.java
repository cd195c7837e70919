package com.ixneren.common.gallery.res;

import com.ixneren.common.android.R;

/**
 * Drawable ids of the gallery grid rows, from the generated R.
 */
public final class DrawableRes {
    public static final int gallery_missing_thumbnail = R.drawable.gallery_missing_thumbnail;
}
