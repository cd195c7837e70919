package com.ixneren.resources.common.library;

import com.ixneren.common.android.R;

/**
 * View ids of the promoted-app row, from the generated R.
 */
public final class IdRes {
    public static final int description = R.id.description;

    public static final int icon = R.id.icon;

    public static final int name = R.id.name;
}
