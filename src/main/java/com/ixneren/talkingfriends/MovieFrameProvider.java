/*
 * Supplies video frames by drawing the scene through a FriendRenderer into one reused ARGB bitmap.
 * getFrame's argument is compared against totalFrames * msPerFrame, and the trailer timing is in
 * milliseconds, so it is handled as a time in milliseconds. When the save-video preference is on,
 * a trailer image scaled to the video width covers the last 3200 ms. It slides up from the bottom
 * edge over 1200 ms with deceleration, then rests for 2000 ms. setTotalFrames must be called
 * before frames are requested.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.talkingfriends.mouth.Viseme;
import com.ixneren.video.rendering.FrameProvider;
import com.ixneren.video.rendering.VideoProfile;

import java.util.ArrayList;
import java.util.Map;

public class MovieFrameProvider implements FrameProvider {
    /**
     * Static and shared across instances; getInterpolation depends only on its input.
     */
    private static Interpolator interpolator = new DecelerateInterpolator();

    private FriendRenderer sceneRenderer;
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private int totalFrames = 0;
    private int lastFrame;
    private Bitmap trailerBitmap;
    private VideoProfile videoSpec;
    private float msPerFrame;

    public MovieFrameProvider(Context c, VideoProfile videoSpec, CharacterConfig scene, ArrayList<IntRange> animTimes, Map<Viseme, Bitmap> mouthBitmaps) {
        this.videoSpec = videoSpec;
        sceneRenderer = new FriendRenderer(c, scene, videoSpec.getWidth(), videoSpec.getHeight(), animTimes, mouthBitmaps);
        // getFrame returns this same bitmap every time, so each frame must be consumed before the
        // next call.
        frameBitmap = Bitmap.createBitmap(videoSpec.getWidth(), videoSpec.getHeight(), Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);
        if (AppPrefs.getInstance(c).isSaveVideoSetting()) {
            trailerBitmap = BitmapHelper.loadBitmapScaledToWidth(c.getResources(), R.drawable.movie_trailer, videoSpec.getWidth());
        }
        // At 30 fps this is about 33.33 ms.
        msPerFrame = 1000.0f / videoSpec.getFrameRate();
    }

    public void setTotalFrames(int totalFrames){
        this.totalFrames = totalFrames;
    }

    @Override
    public Bitmap getFrame(int frameIndex) {
        // 300 frames at 30 fps give 10000 ms; any time beyond that returns null, which ends the
        // sequence.
        if(totalFrames * msPerFrame < frameIndex){
            return null;
        }
        lastFrame = frameIndex;
        sceneRenderer.draw(frameCanvas, frameIndex);
        if (trailerBitmap != null) {
            final int totalDuration = (int) (totalFrames * msPerFrame);
            // For 10000 ms the trailer starts at 10000 - 1200 - 2000 = 6800.
            final int trailerStart = totalDuration - 1200 - 2000;
            if (frameIndex >= trailerStart) {
                // The y at which the trailer's bottom meets the video's bottom.
                final float trailerEnd = videoSpec.getHeight() - trailerBitmap.getHeight();

                final int tTrailerStart = frameIndex - trailerStart;
                float y = trailerEnd;
                if (tTrailerStart < 1200) {
                    // Elapsed time within the 1200 ms slide is mapped onto 0..1 and eased. It is
                    // then mapped onto y between the video height, just off-screen, and
                    // trailerEnd.
                    float remappedT = Interpolator2.remap(0, 1200, tTrailerStart, 0, 1);
                    final float interpolatedT = interpolator.getInterpolation(remappedT);
                    y = Interpolator2.remap(0, 1, interpolatedT, videoSpec.getHeight(), trailerEnd);
                }
                frameCanvas.drawBitmap(trailerBitmap, 0, y, null);
            }
        }
        return frameBitmap;
    }

    @Override
    public int getFrameProgress() {
        // Percent of total duration: a last time of 5000 out of 10000 ms gives 50.
        return (int) (100 * (lastFrame / (totalFrames * msPerFrame)));
    }

    @Override
    public int getFrameWidth() {
        return videoSpec.getWidth();
    }

    @Override
    public int getFrameHeight() {
        return videoSpec.getHeight();
    }

    @Override
    public int getFramesPerSecond() {
        return videoSpec.getFrameRate();
    }

    @Override
    public int getBitRate() {
        return videoSpec.getBitrate();
    }
}
