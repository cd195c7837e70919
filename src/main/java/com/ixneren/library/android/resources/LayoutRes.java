package com.ixneren.library.android.resources;

import com.ixneren.photosuite.R;

/**
 * Layouts used by the shared Android library, set from the generated R.
 */
public final class LayoutRes {
    public static final int common_code_item_ixneren_share = R.layout.common_code_item_ixneren_share;
}
