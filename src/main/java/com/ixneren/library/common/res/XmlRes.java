package com.ixneren.library.common.res;

import com.ixneren.photosuite.R;

/**
 * Xml resources used by the common library, set from the generated R.
 */
public final class XmlRes {
    public static final int ads_tracker = R.xml.ads_tracker;
}
