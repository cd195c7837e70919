package com.google.android.gms.plus;

import android.graphics.drawable.Drawable;

/**
 * Source of the drawables of a +1 button.
 */
interface DrawableProvider {

    Drawable getDrawable(int position);

    boolean isAvailable();
}
