/*
 * Per-layer data that FriendRenderer keeps between draw calls.
 */
package com.ixneren.talkingfriends;

import android.graphics.Bitmap;

class LayerState {
    Bitmap bitmap;
    Animation2 animation;
    int resId;
    ObservationElement part;
}
