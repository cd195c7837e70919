package com.ixneren.lib.ui.res;

import com.ixneren.photosuite.R;

/**
 * View ids used by the UI library's overlays, set from the generated R.
 */
public final class IdRes {
    public static final int overlay_tip_close = R.id.overlay_tip_close;
}
