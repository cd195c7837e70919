/*
 * Gathers the view ids of the gallery grid rows into one class, so row code reads them here
 * instead of from R.
 */
package com.ixneren.common.gallery.res;

import com.ixneren.common.android.R;

/**
 * View ids of the gallery grid rows, from the generated R.
 */
public final class IdRes {
    /**
     * Each constant copies the same-named R.id field, so renaming a view id in the resources needs
     * the same rename here.
     */
    public static final int actions_container = R.id.actions_container;

    public static final int image = R.id.image;

    public static final int layout_rate_bad = R.id.layout_rate_bad;

    public static final int layout_rate_good = R.id.layout_rate_good;

    public static final int layout_rate_neutral = R.id.layout_rate_neutral;

    public static final int more = R.id.more;

    public static final int overlay = R.id.overlay;

    public static final int text_how_happy_with_app = R.id.text_how_happy_with_app;

    public static final int title = R.id.title;
}
