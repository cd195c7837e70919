/*
 * Keeps a process-wide static map from resource id to image area of interest, recording for each
 * resource whether an area has been set.
 */
package com.ixneren.common.android;

import com.ixneren.common.android.media.model.ImageAreaOfInterest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AreaOfInterestRegistry {

    /**
     * Placeholder stored when no real area exists; it still makes hasArea return true.
     */
    private static final ImageAreaOfInterest DEFAULT_AREA = new ImageAreaOfInterest(-1, -1, -1, -1);
    private static Map<String, ImageAreaOfInterest> areas = new HashMap<>();

    public static void setArea(String resourceId, ImageAreaOfInterest area) {
        areas.put(resourceId, area);
    }

    public static void setDefaultArea(String resourceId) {
        areas.put(resourceId, DEFAULT_AREA);
    }

    /**
     * Only the first list entry is kept; an empty list stores the placeholder instead.
     */
    public static void setAreaFromList(String resourceId, List<? extends ImageAreaOfInterest> list) {
        if (list.size() > 0) {
            setArea(resourceId, list.get(0));
        } else {
            setDefaultArea(resourceId);
        }
    }

    /**
     * True for any stored entry, including the placeholder; false for unknown ids or ids stored
     * with a null area.
     */
    public static boolean hasArea(String resourceId) {
        return areas.get(resourceId) != null;
    }
}
