package com.ixneren.library.android.resources;

import com.ixneren.photosuite.R;

/**
 * View ids used by the shared Android library, set from the generated R.
 */
public final class IdRes {
    public static final int appIcon = R.id.appIcon;
    public static final int appLabel = R.id.appLabel;
}
