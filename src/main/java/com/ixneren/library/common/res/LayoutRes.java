package com.ixneren.library.common.res;

import com.ixneren.photosuite.R;

/**
 * Layouts used by the common library, set from the generated R.
 */
public final class LayoutRes {
    public static final int overlay_tip_button_ok = R.layout.overlay_tip_button_ok;
}
