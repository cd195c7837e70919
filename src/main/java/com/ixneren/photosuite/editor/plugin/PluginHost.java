/*
 * Services an editor plugin gets from its host: the image bitmap, progress, tips, the brush-size
 * display, the undo manager, the secondary toolbar container and toolbar visibility, button state,
 * options and redraws.
 */
package com.ixneren.photosuite.editor.plugin;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.photosuite.editor.UndoManager;

public interface PluginHost {
    Bitmap getImageBitmap();

    void setProgress(int percent);

    void invalidate();

    String getFrameId();

    View getView();

    void setTip(String tip);

    void setShowBrushSize(boolean show);

    UndoManager getUndoManager();

    ViewGroup getSecondaryToolbarContainer();

    void refreshToolbar();

    void showToolbar();

    void hideToolbar();

    void setButtonsEnabled(boolean enabled, boolean clickMyPhotoOrShare);

    void setOptions(int[] iconRes, String[] labels);
}
