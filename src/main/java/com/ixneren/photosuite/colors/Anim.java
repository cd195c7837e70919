package com.ixneren.photosuite.colors;

import com.ixneren.photosuite.R;

/**
 * Animation resource identifiers, each read from the generated R, so this holder and the resource table agree.
 */
public final class Anim {
    public static final int diffgame_flash_hint = R.anim.diffgame_flash_hint;

    public static final int diffgame_infinite_rotate = R.anim.diffgame_infinite_rotate;

    public static final int diffgame_rotate = R.anim.diffgame_rotate;
  }
