/*
 * Keeps a process-wide renderer choice in static state and builds a new renderer of that kind on
 * each call to createRenderer.
 */
package com.ixneren.video.rendering;

import android.content.Context;

import com.ixneren.common.android.Logger2;

public class VideoRendererFactory {
    private static final String TAG = VideoRendererFactory.class.getSimpleName();
    private static boolean enabled = true;
    private static RendererType rendererType;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The switch reads the static type on every call. The FFMPEG case and the default case both
     * build FfmpegVideoRenderer.
     */
    public static VideoRenderer createRenderer(Context context) {
        VideoRenderer videoRenderer;
        switch (rendererType) {
            case MEDIA_CODEC: {
                videoRenderer = new MediaCodecVideoRenderer(context);
            }
            break;
            case FFMPEG:
            default: {
                videoRenderer = new FfmpegVideoRenderer(context);
            }
        }
        return videoRenderer;
    }

    /**
     * Only renderers created after this call use the new type. A renderer that already exists
     * keeps its class.
     */
    public static void setRendererType(RendererType newRendererType) {
        rendererType = newRendererType;
        Logger2.logDebug(TAG, "RendererType set to: " + newRendererType.name());
    }
}
