package com.ixneren.resources.android.ui;

import com.ixneren.photosuite.R;

/**
 * Dimensions used by the UI library, set from the generated R.
 */
public final class Dimens {
    public static final int fab_edge_distance = R.dimen.fab_edge_distance;
}
