package com.ixneren.resources.common.library;

import com.ixneren.common.android.R;

/**
 * Layout ids of the promoted-app row, from the generated R.
 */
public final class LayoutRes {
    public static final int gallery_row_promoted_app = R.layout.gallery_row_promoted_app;
}
