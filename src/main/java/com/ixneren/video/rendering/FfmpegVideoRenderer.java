/*
 * Renders a job with native FFmpeg in two steps: frames into the job's temporary video file, then
 * a mux of that file with the job's audio into the output file. mux builds an FFmpeg argument list
 * and runs it; on failure it records the return code with ErrorDetector and throws.
 * MediaCodecVideoRenderer also calls mux directly. NEON support, read once in the constructor,
 * decides whether the video input is read as MPEG-4.
 */
package com.ixneren.video.rendering;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixneren.common.DurationFormat;
import com.ixneren.common.DurationFormatter;
import com.ixneren.common.FileUtils;
import com.ixneren.common.Pair;
import com.ixneren.common.Stopwatch;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MessageSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

class FfmpegVideoRenderer implements VideoRenderer {

  private static final String TAG = FfmpegVideoRenderer.class.getSimpleName();

  private Context context;
  private boolean neonSupported;

  FfmpegVideoRenderer(Context context) {
    this.context = context.getApplicationContext();
    this.neonSupported = FfmpegInvoker.isNeonAvailable();

    Logger2.logDebug(TAG, "VideoRenderer created, will create MPEG4/" + (neonSupported ? "AVC" : "VISUAL"));
    AnalyticsFactory.getAnalytics().trackBooleanEvent("videoRendererNeonSupport", neonSupported);
  }

  @Override
  public int render(VideoRenderingJob job, CancelRequestor cancelRequestor) throws VideoRenderingException {
    Stopwatch stopwatch = new Stopwatch("FfmpegVideoRenderer");

    stopwatch.lap("render");

    int returnCode = FfmpegInvoker.render(context, job.getFrameProvider(), cancelRequestor, job.getOutputTempFile());
    // Muxing runs only after a zero render return; any other code is returned without muxing.
    if (returnCode == 0) {
      stopwatch.lap("mux");
      mux(job.getOutputTempFile(), job.getAudioFilename(), job.getAudioSampleRate(), job.getOutputFilename(),  job.getDurationMs(), job.getAudioFadeStartSecondAndDuration());
    }

    stopwatch.stop();
    Logger2.logError(TAG, stopwatch.toString());

    return returnCode;
  }

  @SuppressLint("NewApi")
  void mux(String videoFilename, String audioFilename, Integer audioSampleRate, String outputFilename, Long durationMs, Pair<Long,Long> fadeoutAudio) throws VideoRenderingException {
    ArrayList<String> cmdlineList = new ArrayList<String>();
    cmdlineList.add("ffmpeg");

    // Placed before the first -i, so it applies to reading the video input rather than to the
    // output.
    if (!neonSupported) {
      // Use MPEG4 codec when NEON is not available
      cmdlineList.add("-vcodec");
      cmdlineList.add("mpeg4");
    }

    cmdlineList.add("-i");
    cmdlineList.add(videoFilename);
    cmdlineList.add("-i");
    cmdlineList.add(audioFilename);

    // Output file options
    // -y Overwrite output files
    cmdlineList.add("-vcodec");
    // Stream copy: the video is not re-encoded in this step; only the audio may be.
    cmdlineList.add("copy");
    cmdlineList.add("-y");

    cmdlineList.add("-strict");
    cmdlineList.add("experimental");

    if (durationMs != null) {
      cmdlineList.add("-t");
      // -t caps the output length at the job's duration.
      cmdlineList.add(DurationFormatter.formatDurationIn(Locale.US, durationMs, DurationFormat.HHMMSSXXX));
    }

    // The afade filter needs decoded audio, so audio is copied only when there is no fade and the
    // input is m4a. A fade pair (10, 3) gives afade=t=out:st=10:d=3.
    if (fadeoutAudio != null) {
      cmdlineList.add("-af");
      cmdlineList.add(String.format(Locale.US, "afade=t=out:st=%d:d=%d", fadeoutAudio.getFirst(), fadeoutAudio.getSecond()));
    } else if (FileUtils.getExtension(audioFilename).equalsIgnoreCase("m4a")) {
      cmdlineList.add("-acodec");
      cmdlineList.add("copy");
    }

    cmdlineList.add(outputFilename);

    // Add obtained parts to the resulting cmdline
    String[] cmdline = cmdlineList.toArray(new String[0]);
    String cmdlineString = Arrays.toString(cmdline);

    MessageSink sink = Logger.getSink();
    sink.logMessage("Mux cmdline: " + cmdlineString);
    Logger2.logError(TAG, "cmdline: " + cmdlineString);
    try {
      int returnCode = FfmpegInvoker.runFfmpeg(context, cmdline);
      // Non-zero means failure. The code goes to analytics and ErrorDetector, and the exception
      // carries the VIDEOKIT_ERROR environment value as detail.
      if (returnCode != 0) {
        AnalyticsFactory.getAnalytics().trackEventWithParams("error_vrl_mux_failed_reason",
            new String[] {String.valueOf(returnCode)});
        String fullFfmpegOutput = System.getenv("VIDEOKIT_ERROR");
        ErrorDetector.recordError(context, returnCode);
        throw new VideoRenderingException("Muxing audio failed, error: " + returnCode,
            returnCode, fullFfmpegOutput);
      }
      // Success flushes the codes stored by earlier failed muxes as one analytics event.
      ErrorDetector.reportAndClearErrors(context);
    } catch (Error error){
      Logger2.logError(TAG, "mux got unix signal: ", error);
      sink.logMessage("Got bad unix signal. cmdline: " + cmdlineString);
      sink.logError(error);
      throw new VideoRenderingException(error.getMessage());
    }
  }
}
