package com.ixneren.video.rendering.mediacodec.tests;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.AudioUtils;
import com.ixneren.common.android.media.SilenceSource;
import com.ixneren.video.rendering.FrameProvider;
import com.ixneren.video.rendering.MediaCodecVideoRenderer;
import com.ixneren.video.rendering.VideoProfile;
import com.ixneren.video.rendering.VideoRenderingJob;

import java.io.File;

/** Tries a short render with MediaCodec, to tell whether the device can encode a video profile. */
public class MediaCodecTester {

  private static final String TAG = MediaCodecTester.class.getSimpleName();

  /**
   * Renders frameCount grey frames of the profile's size, with as long a silence, through the
   * renderer into files in workDir (the temp directory when null), and tells whether a video came
   * out. The files are deleted afterwards. frameCount stays under 25, where the renderer first asks
   * for cancelling, because there is nothing to cancel.
   */
  public boolean test(MediaCodecVideoRenderer renderer, VideoProfile profile, final int frameCount, File workDir) {
    File video = null, audio = null, output = null;
    try {
      video = File.createTempFile("mediacodec_test", ".mp4", workDir);
      audio = File.createTempFile("mediacodec_test", ".wav", workDir);
      output = File.createTempFile("mediacodec_test_out", ".mp4", workDir);
      AudioUtils.writeWav(new SilenceSource(frameCount * 1000 / profile.getFrameRate()),
          AudioUtils.getSampleRate(), audio.getPath());
      VideoRenderingJob job = new VideoRenderingJob("mediacodec_test", new GreyFrames(profile, frameCount),
          audio.getPath(), null, video.getPath(), output.getPath(), null, null);
      return renderer.render(job, null) == 0 && output.length() > 0;
    } catch (Throwable t) {
      Logger2.logError(TAG, "MediaCodec can't render " + profile + ": ", t);
      return false;
    } finally {
      for (File file : new File[] {video, audio, output}) {
        if (file != null) {
          file.delete();
        }
      }
    }
  }

  private static class GreyFrames implements FrameProvider {
    private final VideoProfile profile;
    private final int frameCount;
    private final Bitmap frame;
    private int given;

    GreyFrames(VideoProfile profile, int frameCount) {
      this.profile = profile;
      this.frameCount = frameCount;
      frame = Bitmap.createBitmap(profile.getWidth(), profile.getHeight(), Bitmap.Config.ARGB_8888);
      frame.eraseColor(Color.GRAY);
    }

    @Override public int getFrameWidth() {
      return profile.getWidth();
    }

    @Override public int getFrameHeight() {
      return profile.getHeight();
    }

    @Override public int getFramesPerSecond() {
      return profile.getFrameRate();
    }

    @Override public int getBitRate() {
      return profile.getBitrate();
    }

    @Override public int getFrameProgress() {
      return given * 100 / frameCount;
    }

    @Override public Bitmap getFrame(int t) {
      return given++ < frameCount ? frame : null;
    }
  }
}
