/*
 * Renders a job on the platform H.264 encoder: frames from the job's FrameProvider are drawn onto
 * the encoder's input Surface, and a MediaMuxer writes the encoded output into the job's temporary
 * file. Audio is then muxed in to produce the output file. render runs setupEncoder, then a loop
 * alternating drainEncoder and drawFrame, then a final drainEncoder with end of stream, and
 * releaseResources in a finally block. These helpers share the encoder, surface, muxer, buffer
 * info and track fields, which hold only one job at a time. The audio mux uses MediaCodecMuxer or
 * FfmpegVideoRenderer.mux, chosen by VideoRendererFactory.isEnabled().
 */
package com.ixneren.video.rendering;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.ixneren.common.Stopwatch;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.video.rendering.mediacodec.MediaCodecMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(18)
public class MediaCodecVideoRenderer implements VideoRenderer {

  private final static String TAG = MediaCodecVideoRenderer.class.getSimpleName();

  private Context context;
  private VideoRenderingJob job;
  private MediaCodec.BufferInfo bufferInfo;
  private MediaCodec encoder;
  private Surface inputSurface;
  private MediaMuxer muxer;
  private int trackIndex;
  private boolean muxerStarted;

  MediaCodecVideoRenderer(Context context) {
    this.context = context.getApplicationContext();
  }

  @Override
  public int render(VideoRenderingJob job, CancelRequestor cancelRequestor) throws VideoRenderingException {
    Logger2.logError2("Rendring: " + job);

    try {
      // A failed priority change only logs; rendering goes on at the current priority.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
    } catch (SecurityException e) {
      Logger2.logError(TAG, "Can't set thread priority: ", e);
    }

    int returnCode = 0;

    Stopwatch stopwatch = new Stopwatch("MediaCodecVideoRenderer");

    this.job = job;
    stopwatch.lap("video");
    Logger2.logError(TAG, "Encoding video");

    try {
      // Encode to video file
      setupEncoder();
      long drawStartTimeMillis = System.currentTimeMillis();
      boolean more = true;
      int frameCounter = 0;
      // Each pass drains ready output without waiting, then draws the frame for the wall-clock
      // time since drawing began. The time asked for therefore depends on loop speed: at 40 ms a
      // pass it is 0, 40, 80 and so on. After drawFrame reports no more frames, the next pass
      // signals end of stream, drains to the end and leaves.
      do {
        if (more) {
          drainEncoder(false);
          int elapsedMillis = (int) (System.currentTimeMillis() - drawStartTimeMillis);
          more = drawFrame(elapsedMillis);
          // The cancel flag is polled only every 25th frame. The -2 return still passes through
          // the finally block, so the codec and muxer are released, and no audio mux happens.
          if (++frameCounter %25 == 0 && cancelRequestor.shouldCancelNow()) {
            Logger2.logError(TAG, "Cancel requested. aborting");
            // cancelled
            return -2;
          }
        } else {
          drainEncoder(true);
          break;
        }
      } while (true);
    } catch (Exception e) {
      Logger2.logError(TAG, "error rendering ", e);
      if (e instanceof VideoRenderingException) {
        throw (VideoRenderingException) e;
      } else {
        throw new VideoRenderingException("Error rendering", e);
      }
    } finally {
      // Runs on success, cancel and error alike. The muxer must be stopped and released before the
      // temporary file is read for the audio mux.
      releaseResources();
    }

    if (!VideoRendererFactory.isEnabled()) {
      Logger2.logError(TAG, "Using MediaCodec muxer");
      Logger2.logIfEnabled(job.getAudioFadeStartSecondAndDuration() == null,
          "MediaCodecMuxer does not support fade-out");
      try {
        // Mux audio in to the resultant file
        stopwatch.lap("mux");
        MediaCodecMuxer.mux(job.getOutputTempFile(), job.getAudioFilename(),
            job.getOutputFilename(), job.getDurationMs());
        stopwatch.stop();
        Logger2.logDebug(TAG, "Done: " + stopwatch.toString());
      } catch (Throwable t) {
        Logger2.logError(TAG, "Error muxing: ", t);
        Logger.getSink().logError(t);
        throw new VideoRenderingException("Error muxing: ", t);
      }
    } else {
      Logger2.logError(TAG, "Using FFmpeg muxer");
      try {
        FfmpegVideoRenderer ffmpegVideoRenderer = new FfmpegVideoRenderer(context);
        stopwatch.lap("mux");
        ffmpegVideoRenderer.mux(job.getOutputTempFile(), job.getAudioFilename(),
            job.getAudioSampleRate(), job.getOutputFilename(),  job.getDurationMs(),
            job.getAudioFadeStartSecondAndDuration());
        stopwatch.stop();
        Logger2.logDebug(TAG, "Done: " + stopwatch.toString());
      } catch (Throwable t) {
        Logger2.logError(TAG, "Error muxing: ", t);
        throw new VideoRenderingException("Error muxing: ", t);
      }
    }

    return returnCode;
  }

  /**
   * The Surface color format makes the encoder take frames from the Surface returned by
   * createInputSurface, which MediaCodec requires between configure and start. An I-frame interval
   * of 1 asks for a key frame every second. The muxer is created here but started only in
   * drainEncoder, once the encoder's output format is known; trackIndex stays -1 until then.
   */
  private void setupEncoder() throws IOException {
    bufferInfo = new MediaCodec.BufferInfo();
    FrameProvider frameProvider = job.getFrameProvider();
    int width = frameProvider.getFrameWidth();
    int height = frameProvider.getFrameHeight();
    MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, frameProvider.getBitRate());
    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameProvider.getFramesPerSecond());
    mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    mediaFormat.setInteger(MediaFormat.KEY_STRIDE, width);
    mediaFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, height);
    encoder = MediaCodec.createEncoderByType("video/avc");
    encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    inputSurface = encoder.createInputSurface();
    encoder.start();

    muxer = new MediaMuxer(job.getOutputTempFile(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

    trackIndex = -1;
    muxerStarted = false;
  }

  /**
   * Returns false, ending the loop, when the surface can't be locked, when the job's duration
   * limit is passed, or when the provider returns null. With a 5000 ms limit, a call at 5001 ms
   * ends rendering, while a call at 5000 still draws.
   */
  private boolean drawFrame(int elapsedMillis) {
    Canvas canvas;
    try {
      canvas = inputSurface.lockCanvas(null);
    } catch (IllegalArgumentException e) {
      Logger2.logError(TAG, "can't lock surface: ", e);
      return false;
    } catch (Surface.OutOfResourcesException e) {
      Logger2.logError(TAG, "can't lock surface: ", e);
      return false;
    }
    boolean more = true;
    Long durationLimitMillis = job.getDurationMs();
    if (durationLimitMillis != null && elapsedMillis > durationLimitMillis) {
      more = false;
    } else {
      Bitmap frameBitmap = job.getFrameProvider().getFrame(elapsedMillis);
      if (frameBitmap != null) {
        canvas.drawBitmap(frameBitmap, 0, 0, null);
      } else {
        more = false;
      }
    }
    // Every locked canvas is posted, including on the end paths where nothing new was drawn.
    inputSurface.unlockCanvasAndPost(canvas);
    return more;
  }

  /**
   * Each resource is set to null after release, so a second call does nothing. MediaMuxer.stop is
   * called only when the muxer was started, since stop on an unstarted muxer throws
   * IllegalStateException.
   */
  private void releaseResources() {
    if (encoder != null) {
      encoder.stop();
      encoder.release();
      encoder = null;
    }

    if (inputSurface != null) {
      inputSurface.release();
      inputSurface = null;
    }

    if (muxer != null) {
      if (muxerStarted) {
        muxer.stop();
      }
      muxer.release();
      muxer = null;
    }
  }

  /**
   * With endOfStream false, it takes whatever output is ready and returns once a 10 ms dequeue
   * finds none. With true, it first signals end of input and keeps polling until a buffer carries
   * the end-of-stream flag.
   */
  private void drainEncoder(boolean endOfStream) {
    if (endOfStream) {
      encoder.signalEndOfInputStream();
    }

    ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
    do {
      int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // no output available yet
        if (!endOfStream) {
          break;      // out of while
        } else {
          Logger2.logError(TAG, "no output available, spinning to await EOS");
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // not expected for an encoder
        encoderOutputBuffers = encoder.getOutputBuffers();
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // should happen before receiving buffers, and should only happen once
        if (muxerStarted) {
          // The muxer is started once, on the first format change; a second change ends rendering
          // through the exception handling in render.
          throw new RuntimeException("format changed twice");
        }
        MediaFormat newFormat = encoder.getOutputFormat();
        Logger2.logError(TAG, "encoder output format changed: " + newFormat);

        // now that we have the Magic Goodies, start the muxer
        trackIndex = muxer.addTrack(newFormat);
        muxer.start();
        muxerStarted = true;
      } else if (encoderStatus < 0) {
        // let's ignore it
        Logger2.logWarn(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
      } else {
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // The codec config data was pulled out and fed to the muxer when we got
          // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
          Logger2.logError(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
          // Config data is already in the format given to addTrack, so setting the size to 0 keeps
          // it out of the file.
          bufferInfo.size = 0;
        }

        if (bufferInfo.size != 0) {
          // adjust the ByteBuffer values to match BufferInfo (not needed?)
          Logger2.logIfEnabled(muxerStarted, "muxer hasn't started");
          // Restricts the buffer to the encoded bytes: offset 0 and size 4096 write bytes 0 to
          // 4095.
          encodedData.position(bufferInfo.offset);
          encodedData.limit(bufferInfo.offset + bufferInfo.size);
          muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
        }

        // Returns the buffer to the codec whether or not it was written; false means it is not
        // rendered to a surface.
        encoder.releaseOutputBuffer(encoderStatus, false);

        // An end-of-stream flag seen during a normal drain is logged and also stops this drain.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Logger2.logWarn(TAG, "reached end of stream unexpectedly");
          } else {
            Logger2.logError(TAG, "end of stream reached");
          }
          break;      // out of while
        }
      }
    } while (true);
  }

}
