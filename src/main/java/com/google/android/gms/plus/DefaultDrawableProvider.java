/*
 * A DrawableProvider that always reports itself available and returns the platform's default
 * button drawable.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.drawable.Drawable;

class DefaultDrawableProvider implements DrawableProvider {

    private Context context;

    DefaultDrawableProvider(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(int position) {
        // position is ignored, so every call loads the same drawable.
        return context.getResources().getDrawable(android.R.drawable.btn_default);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
