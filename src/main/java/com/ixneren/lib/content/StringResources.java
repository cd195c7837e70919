package com.ixneren.lib.content;

import com.ixneren.contentpacks.lib.R;

/**
 * String resources of the content packs library, as numbered in the generated R.
 */
public final class StringResources {
  public static final int content_packs_lib_new_pack_available = R.string.content_packs_lib_new_pack_available;
}
