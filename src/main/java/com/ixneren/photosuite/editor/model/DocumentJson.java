/*
 * Converts a Document to and from JSON with a Gson that wraps UndoState values in a type tag, so
 * their concrete classes can be rebuilt on read.
 */
package com.ixneren.photosuite.editor.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixneren.common.android.undo.UndoState;

public class DocumentJson {

    public static Document fromJson(String docJson) {
        return createGson().fromJson(docJson, Document.class);
    }

    public static String toJson(Document document) {
        return createGson().toJson(document);
    }

    /**
     * A new Gson is built on every call; the adapter applies to values whose declared type is
     * UndoState.
     */
    public static Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(UndoState.class, new TypeWrapperAdapter<UndoState>())
                .create();
    }
}
