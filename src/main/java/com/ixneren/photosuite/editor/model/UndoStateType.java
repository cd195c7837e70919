package com.ixneren.photosuite.editor.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.undo.CropImageState;
import com.ixneren.common.android.undo.DrawImageState;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.MixImageState;
import com.ixneren.common.android.undo.StickerImageState;
import com.ixneren.common.android.undo.TextImageState;

/**
 * Think of this as a mapping between the DocumentModel's UndoState classes and a string handle.
 */
enum UndoStateType implements Proguard.Keep {

    /**
     * Constant names are written into saved documents and must stay stable.
     */
    IMAGE_STATE(ImageState.class),
    CROPPED_IMAGE_STATE(CropImageState.class),
    MIX_IMAGE_STATE(MixImageState.class),
    TEXT_IMAGE_STATE(TextImageState.class),
    DRAW_IMAGE_STATE(DrawImageState.class),
    STICKER_IMAGE_STATE(StickerImageState.class),
    /**
     * Given by name, not class literal, so the class only has to be loadable when a document
     * containing it is read.
     */
    AUTO_RESHAPE_STATE("com.ixneren.facechanger2.plugin.AutoReshapeUndoState");

    /**
     * the binary name of the class according to Class#getName()
     */
    private String className;

    UndoStateType(String fqdn) {
        this.className = fqdn;
    }

    UndoStateType(Class<?> clazz) {
        this.className = clazz.getName();
    }

    /**
     * the binary name of the class according to Class#getName()
     */
    public String getClassName() {
        return this.className;
    }


    /**
     * Linear scan matching Class#getName(). Unmapped classes throw IllegalStateException and abort
     * serialization.
     */
    static UndoStateType enumFromClassName(String className) {
        for(UndoStateType s : values()) {
            if(s.getClassName().equals(className)) return s;
        }
        throw new IllegalStateException("can't find mapping for: " + className);
    }
}
