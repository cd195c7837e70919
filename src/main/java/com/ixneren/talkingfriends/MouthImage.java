package com.ixneren.talkingfriends;

import android.graphics.Bitmap;

/**
 * A mouth frame: the mouth image with empty space added below it, and the height of the image
 * itself, where the added space starts.
 */
public class MouthImage {
    private Bitmap bitmap;
    private int clipHeight;

    MouthImage(Bitmap bitmap, int clipHeight) {
        this.bitmap = bitmap;
        this.clipHeight = clipHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getClipHeight() {
        return clipHeight;
    }
}
