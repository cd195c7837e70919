/*
 * Callbacks from ToolSeekBar: tracking start and stop, and each progress change with its source.
 */
package com.ixneren.photosuite.editor.ui;

public interface SeekBarListener {
    public void onStartTracking(ToolSeekBar seekBar);
    public void onStopTracking(ToolSeekBar seekBar);
    public void onProgressChanged(ToolSeekBar seekBar, int value, boolean fromUser);
}
