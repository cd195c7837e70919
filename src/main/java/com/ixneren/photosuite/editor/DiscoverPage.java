/*
 * Lifecycle, refresh and status calls that DiscoverFragment implements by forwarding each one to
 * its tools.
 */
package com.ixneren.photosuite.editor;

import java.util.List;

public interface DiscoverPage {
    void setActive(boolean b);

    void pauseAll();

    void resumeAll();

    int getBadgeCount();

    List<String> getItems();

    void refreshAll();

    void destroyAll();

    boolean hasPending();
}
