/*
 * Renders the replay to an mp4 in the gallery off the UI thread. onPreExecute shows the progress
 * dialog, picks the output path and sets the default error message. renderVideo picks a renderer,
 * writes the resampled audio to a wav, sizes the frame provider from the audio length, runs a
 * blocking render job and scans the result. onRenderDone dismisses the dialog and either marks the
 * video ready and starts sharing or shows the error; errorMessageId is set in onPreExecute, may be
 * overwritten during rendering and is read in onRenderDone.
 */
package com.ixneren.talkingfriends;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MediaScanner;
import com.ixneren.common.android.media.AudioSource;
import com.ixneren.common.android.media.AudioUtils;
import com.ixneren.common.android.media.ResamplingSource;
import com.ixneren.video.rendering.DeviceCapabilitiesTester;
import com.ixneren.video.rendering.RenderListener;
import com.ixneren.video.rendering.RendererType;
import com.ixneren.video.rendering.VideoProfile;
import com.ixneren.video.rendering.VideoRenderingJob;
import com.ixneren.video.rendering.VideoRenderingService;
import com.ixneren.video.rendering.VideoRendererFactory;

import java.io.File;
import java.io.IOException;

final class VideoRenderTask extends AsyncTask<Void, Integer, Boolean> {
  int errorMessageId;
  /**
   * Chosen on the UI thread in onPreExecute, before renderVideo reads it.
   */
  private String outputPath;
  final ReplayActivity activity;

  VideoRenderTask(ReplayActivity paramReplayActivity) {
    super();
    this.activity = paramReplayActivity;
  }

  @Override
  protected Boolean doInBackground(Void... paramVarArgs) {
    return renderVideo(paramVarArgs);
  }

  @Override
  protected void onPostExecute(Boolean paramBoolean) {
    onRenderDone(paramBoolean);
  }

  @Override
  protected void onProgressUpdate(Integer... paramVarArgs) {
    showProgress(paramVarArgs);
  }

  @Override
  protected void onPreExecute() {
    this.activity.showProgressDialog();

    AppPrefs prefs = AppPrefs.getInstance(activity);
    outputPath = FileUtils.joinPath(FileStorage.getGalleryPath(activity),
        new String[] { prefs.nextFaceChangerFileName() });

    // The general renderer error stands until a more specific message is recorded.
    this.errorMessageId = R.string.error_running_video_renderer;
    AnalyticsFactory.getAnalytics().trackEventWithParams("renderVideo",
        new String[] { "started" });
    AnalyticsFactory.getAnalytics().trackEventWithParams("renderVideoTry",
        new String[] { Build.MODEL });
  }

  public Boolean renderVideo(Void... params) {
    ReplayActivity activity = this.activity;

    // Each progress update is a pair: a string resource id for the message and a percent from 0 to
    // 100; showProgress reads both.
    publishProgress(new Integer[] { Integer  .valueOf(R.string.rendering_video_and_audio),
        Integer.valueOf(0) });

    // The first resolution is used only on the FFmpeg path; otherwise the capability test supplies
    // both the encoder and the profile.
    VideoProfile profile =  ReplayActivity.resolutions[0];
    if (AppPrefs.getInstance(activity).isUhdMediaRecorder() ||
        AppPrefs.getInstance(activity).isMediaCodecDisabled()) {
      VideoRendererFactory.setRendererType(RendererType.FFMPEG);
    } else {
      DeviceCapabilitiesTester capabilitiesTester = new DeviceCapabilitiesTester(activity);
      capabilitiesTester.detectCapabilities(ReplayActivity.resolutions);
      VideoRendererFactory.setRendererType(capabilitiesTester.getEncoder());
      profile = capabilitiesTester.getProfile();
    }

    AudioSource audioSource = activity.buildMediaSequence();

    // The same 44100 Hz rate is passed to the resampler and to writeWav.
    ResamplingSource resamplingSource = new ResamplingSource(audioSource, 44100);
    
    String workDir = activity.getExternalFilesDir(null).getAbsolutePath();


    String audioFileName;
    try {
      // Fixed file name in the external files dir, so each render overwrites the previous wav.
      audioFileName = workDir + "/audio.wav";
      AudioUtils.writeWav(resamplingSource, 44100, audioFileName);
    } catch (IOException e2) {
      Logger2.logWarn("Replay", "error creating audio: ",
          e2);
      errorMessageId = R.string.error_saving_audio;
      // Returning here leaves error_saving_audio for onRenderDone to show.
      return false;
    }
    MovieFrameProvider frameProvider = new MovieFrameProvider(activity, profile, this.activity.drawing,
        this.activity.segments, this.activity.bitmaps);
    float duration = audioSource.getAvailable();
    // Per-frame time is 1000/frameRate, which treats the duration as milliseconds; e.g. 5030 at 25
    // fps is 5030/40 = 125.75, truncated to 125 frames.
    int numFrames = (int) (duration / (1000.0f / profile.getFrameRate()));
    frameProvider.setTotalFrames(numFrames);

    // Intermediate file in internal storage; the finally block deletes it whether rendering
    // succeeds or not.
    String videoFileName = activity.getFilesDir().getAbsolutePath() + "/video.mp4";
    VideoRenderingJob job = new VideoRenderingJob("id", frameProvider, audioFileName, null, videoFileName, outputPath, null, null);
    RenderListener renderListener = new RenderListener() {
      @Override
      public void onProgress(String paramString, int paramInt, long paramLong) {
        // Forwards the renderer's percent with the same message id used at the start.
        publishProgress(new Integer[] { Integer.valueOf(R.string.rendering_video_and_audio), Integer.valueOf(paramInt) });
      }

      @Override
      public void onFinished(String paramString) {}

      @Override
      public void onError(String paramString, Throwable paramThrowable) {
        Logger2.logError("Replay", "Error rendering: ", paramThrowable);
        // Only records the message; success is decided by renderJobBlocking's return value.
        errorMessageId = R.string.error_running_video_renderer;
      }

      @Override
      public void onCancelled(String paramString) {
        Logger2.logError("Replay", "Cancelled rendering");
      }
    };


    VideoRenderingService renderer = this.activity.renderer.getService();

    int result;
    try {
      // Adding the listener inside try lets the finally block remove it, delete the temp video and
      // post the 100% cleanup message even when rendering throws.
      renderer.addListener(renderListener);

      result = renderer.renderJobBlocking(activity, job);

    } catch (Exception e)
    {
      Logger2.logError(
          "Replay",
          "Error rendering: execution exception: ", e);
      // Here errorMessageId still holds the general renderer error.
      return false;
    } finally
    {
      publishProgress(new Integer[] { Integer.valueOf(R.string.cleaning_up), Integer.valueOf(100)});
      if (videoFileName != null) {
        new File(videoFileName).delete();
      }
      renderer.removeListener(renderListener);
    }
    // Any nonzero result is treated as failure, with the general renderer error message.
    if (result != 0) {
      return false;
    }

    Logger2.logError("Replay", "created: " +  outputPath);

    this.activity.videoUri = MediaScanner.scanFile(activity, outputPath, 8000L);
    // If scanning yields no content Uri, fall back to a file Uri of the output.
    if (this.activity.videoUri == null) {
      this.activity.videoUri = Uri.fromFile(new File(outputPath));
    }

    return true;
  }

  protected void showProgress(Integer... args) {
    Logger2.setEnabled(args.length == 2);

    this.activity.progressDialog.setMessage(this.activity.getResources()
        .getString(args[0].intValue()));

    int progress = args[1].intValue();
    // Switching to determinate makes the bar show the percent instead of spinning.
    this.activity.progressDialog.setIndeterminate(false);
    this.activity.progressDialog.setProgress(progress);
  }

  protected void onRenderDone(Boolean ok) {
    // The task can outlive the activity; if the activity is destroyed, its dialog and views are
    // not touched.
    if (ActivityViews.isActivityDestroyed(this.activity)) {
      return;
    }
    if (this.activity.progressDialog != null) {
      this.activity.progressDialog.dismiss();
    }
    if (ok) {
      // Success returns here, so only failures reach the error dialog and fail events below.
      this.activity.videoReady = true;
      this.activity.onShareClicked();
      AnalyticsFactory.getAnalytics().trackEventWithParams("renderVideo",
          new String[] { "success" });
      return;
    }

    // A finishing activity gets no error dialog, but the failure is still tracked.
    if (!this.activity.isFinishing()) {
      ActivityViews.showErrorDialog(this.activity, R.string.error,
          this.errorMessageId);
    }

    AnalyticsFactory.getAnalytics().trackEventWithParams("renderVideo",
        new String[] { "fail" });
    AnalyticsFactory.getAnalytics().trackEventWithParams("renderVideoFail",
        new String[] { Build.MODEL });
  }
}
