/*
 * Holds one editing session: the source and output image paths, a frame id, a movie title, a
 * timing option and an UndoStack. DocumentJson writes and reads it with Gson. The timing option is
 * stored as its string value and turned back into a TimingOption each time it is read.
 */
package com.ixneren.photosuite.editor.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.undo.UndoStack;

public class Document implements Proguard.Keep {
    private String originalImagePath;
    private String editedImagePath;
    private String fFrameId;
    private String timingOptionId;
    private String movieTitle;

    private UndoStack undoStack;

    /**
     * Prevent default ctor - ain't nobody own this class but Gson! :P
     */
    private Document() {
        // Gson builds instances through this no-argument constructor, so a JSON document with no
        // timing member still reads back as NORMAL, and one with no undo stack still gets an empty
        // stack.
        undoStack = new UndoStack();
        timingOptionId = TimingOption.NORMAL.getValue();
    }

    /**
     * @param editedImagePath       file to which the edits will be saved
     * @param originalImagePath     source image
     */

    public Document(String editedImagePath, String originalImagePath) {
        // Calling this() first gives every public instance the same starting undo stack and timing
        // as one built by Gson.
        this();
        this.editedImagePath = editedImagePath;
        this.originalImagePath = originalImagePath;
    }

    public String getOriginalImagePath() {
        return originalImagePath;
    }

    public String getFrameId() {
        return fFrameId;
    }

    public void setMovieTitle(String title) {
        movieTitle = title;
    }

    public String getMovieTitle() {
        return movieTitle;
    }

    public void setFrameId(String frameId) {
        fFrameId = frameId;
    }

    public String getEditedImagePath() {
        return editedImagePath;
    }

    public void setEditedImagePath(String editedImagePath) {
        this.editedImagePath = editedImagePath;
    }

    public UndoStack getUndoStack() {
        return undoStack;
    }

    public void setTimingOption(TimingOption timing) {
        // A null argument throws here; the id string is what gets serialized.
        timingOptionId = timing.getValue();
    }

    public TimingOption getTimingOption() {
        // An id that is unknown or missing is logged and read as NORMAL.
        return TimingOption.fromValue(timingOptionId);
    }
}
