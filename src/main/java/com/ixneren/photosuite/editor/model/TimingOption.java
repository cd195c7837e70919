/*
 * Names the two timing choices and maps each one to and from the string stored in a Document.
 */
package com.ixneren.photosuite.editor.model;

import com.ixneren.common.android.Logger2;

public enum TimingOption {
    NORMAL("normal"),
    SHORT("short");

    private String label;
    TimingOption(String value) {
        label = value;
    }

    public String getValue() {
        return label;
    }

    /**
     * Scans the constants in order; a null or unmatched value is logged and returns NORMAL rather
     * than failing.
     */
    public static TimingOption fromValue(String value) {
        for(TimingOption op  : values()) {
            if(op.getValue().equals(value)) {
                return op;
            }
        }
        Logger2.logInfo("Invalid timing value: " + value);
        return NORMAL;
    }
}
