package com.ixneren.photosuite.editor.ui;

import android.view.View;

/**
 * For ShowAllChangesButton: onPress fires on ACTION_DOWN and onRelease on ACTION_UP or
 * ACTION_CANCEL, only while the view is enabled.
 */
public interface PressListener {
    void onPress(View view);
    void onRelease(View view);
}
