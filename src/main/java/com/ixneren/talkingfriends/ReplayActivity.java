/*
 * Replays a recorded session. It loads the scene and the session passed in the intent, builds
 * timed animation segments for ReplayView, and plays the saved recordings as one chained audio
 * source alongside it. buildSegments and buildMediaSequence walk the same entries with the same
 * gaps, so picture and sound line up. The share button starts video rendering through a bound
 * service, or opens a share dialog once a video is ready; videoReady and videoUri survive
 * recreation through the saved state.
 */
package com.ixneren.talkingfriends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.IntRange;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareHandler;
import com.ixneren.common.android.ShareMediaType;
import com.ixneren.common.android.ShareTarget;
import com.ixneren.common.android.media.AudioPlayer;
import com.ixneren.common.android.media.AudioSource;
import com.ixneren.common.android.media.ChainedSource;
import com.ixneren.common.android.media.PcmAudioSource;
import com.ixneren.common.android.media.SilenceSource;
import com.ixneren.talkingfriends.mouth.Viseme;
import com.ixneren.video.rendering.VideoProfile;
import com.ixneren.video.rendering.VideoRenderingClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ReplayActivity extends android.support.v7.app.AppCompatActivity {
  public static final VideoProfile[] resolutions =
      new VideoProfile[] {VideoProfile.V1280x720, VideoProfile.V640x360};

  boolean playing = false;
  private View playButton;
  private View stopButton;
  private ReplayView replayView;
  Uri videoUri;
  CharacterConfig drawing;
  /**
   * This map is passed to the view before it is filled below. The view keeps the same map, so
   * mouth bitmaps added later are there when its renderer is built at first layout.
   */
  Map<Viseme, Bitmap> bitmaps = new EnumMap<>(Viseme.class);

  private AdBanner adController;

  private ShareDialog shareDialog = null;

  ProgressDialog progressDialog;

  private RecordedSession session;

  ArrayList<IntRange> segments;

  VideoRenderingClient renderer;

  boolean videoReady;

  private AudioPlayer player;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores whether a rendered video exists, and its uri, under the keys onSaveInstanceState
    // writes, so sharing after recreation skips rendering.
    if (savedInstanceState != null) {
      videoUri = savedInstanceState.getParcelable("bu");
      videoReady = savedInstanceState.getBoolean("bs");
    }

    Bundle args = getIntent().getExtras();

    // The extras must carry the scene id under "did" and the parceled session under "rs".
    String drawingId = args.getString("did");
    try {
      this.drawing = FileStorage.loadScene(this, drawingId);
    } catch (IOException e) {
      Toast.makeText(this, R.string.error_loading_bitmap, Toast.LENGTH_LONG).show();
      Logger2.logInfo("Replay", "Load failed", e);
      finish();
      return;
    }

    session = args.getParcelable("rs");

    setContentView(R.layout.activity_replay);

    replayView = (ReplayView) findViewById(R.id.replay_view);

    // Needs the session read above, so it must come after that line.
    segments = buildSegments();

    replayView.setContent(drawing, segments, bitmaps);
    replayView.setOnPlayEndedListener(new DoneListener() {
      @Override
      public void onDone() {
        playing = false;
        updateButtons();
      }
    });

    playButton = findViewById(R.id.play);
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startPlayback();
      }
    });
    stopButton = findViewById(R.id.stop);
    stopButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        stopPlayback();
      }
    });

    View share = findViewById(R.id.share);
    share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onShareClicked();
      }
    });

    updateButtons();

    // Mouth images load only for scenes with motion, and any viseme with no stored bitmap is left
    // out of the map.
    if (drawing.getMotion() != null) {
      for (Viseme viseme : Viseme.values()) {
        Bitmap bitmap = FileStorage.loadMouthBitmap(this, viseme);
        if (bitmap != null) {
          bitmaps.put(viseme, bitmap);
        }
      }
    }

    adController = AdBanner.create(this);

    renderer = new VideoRenderingClient();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A non-OK result for request code 7 closes the replay.
    if (requestCode == 7) {
      if (resultCode != RESULT_OK) {
        finish();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    outState.putBoolean("bs", videoReady);
    outState.putParcelable("bu", videoUri);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // Bound here and unbound in onStop; startVideoRendering refuses to run while it is unbound.
    renderer.bind(this);

    AnalyticsFactory.getAnalytics().startSession(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onPause stops the audio and the view, so after any pause the play button shows again.
    playing = false;
    updateButtons();

    adController.resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    adController.pause();

    // Audio and animation stop whenever the activity leaves the foreground.
    replayView.reset();
    if (player != null) {
      player.stop();
      player = null;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    dismissShareDialog();
    renderer.unbind(this);
    AnalyticsFactory.getAnalytics().endSession(this);
  }

  @Override
  public void onDestroy() {
    // A failed load finishes in onCreate before the ad controller exists.
    if (adController != null) {
      adController.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Chains a 1900 lead-in silence, then each recording that exists on disk with a 1500 gap before
   * every one except index 0, then a 1500 tail. These gaps match buildSegments so the animation
   * stays in step. Recordings are numbered from 1, so entry i reads file i + 1.
   */
  final AudioSource buildMediaSequence() {
    ArrayList<AudioSource> sources = new ArrayList<>();

    sources.add(new SilenceSource(1900));

    for (int i = 0; i < session.getEntries().size(); i++) {
      String fileName = FileStorage.getRecordingPath(this, i + 1);

      File file = new File(fileName);
      if (file.exists()) {
        // The gap depends on the index, not on whether an earlier file was present, so the second
        // take still gets a gap when the first file is missing; buildSegments makes the same
        // choice.
        if (i > 0) {
          sources.add(new SilenceSource(1500));
        }
        sources.add(new PcmAudioSource(file));
      }
    }

    sources.add(new SilenceSource(1500));

    return new ChainedSource(sources);
  }

  /**
   * Animation segments in millis. A leading range of 0..1899, a 1500 ms range before each take
   * after the first, each take's ranges shifted to its start, and a closing range. Example: one
   * take of length 2000 ends at 3900, so the last range is 3900..10400.
   */
  private ArrayList<IntRange> buildSegments() {
    ArrayList<IntRange> result = new ArrayList<IntRange>();

    int millis = 1900;
    result.add(new IntRange(0, millis - 1));
    int currentMillis = millis;
    for (int i = 0; i < session.getEntries().size(); i++) {
      IndexedItems entry = session.getEntries().get(i);

      String fileName = FileStorage.getRecordingPath(this, i + 1);

      File file = new File(fileName);
      if (file.exists()) {
        if (i > 0) {
          millis = 1500;
          int startMillis = currentMillis;
          // Ranges are inclusive, so the gap ends one before the next start: from 3900 it covers
          // 3900..5399 and the take begins at 5400.
          int endMillis = currentMillis + millis - 1;
          result.add(new IntRange(startMillis, endMillis));
          currentMillis += millis;
        }

        // Each take's ranges are relative to its own start and are moved to the running time.
        ArrayList<IntRange> items = IntRange.shiftRanges(entry.getItems(), currentMillis);
        result.addAll(items);
        // The clock advances by the entry's index value, which serves as the take's length in
        // millis.
        currentMillis += entry.getIndex();
      }
    }

    millis = 1500 + 5000;
    // This last range runs 6500 past the final take and, unlike the others, its end is not reduced
    // by one.
    result.add(new IntRange(currentMillis, currentMillis + millis));

    return result;
  }

  final void startPlayback() {
    AnalyticsFactory.getAnalytics().trackEventWithParams("replayButtonsClick", new String[] {"play"});

    playing = true;
    updateButtons();

    // A fresh source and player are built on each play, and the view runs for as long as the
    // source reports available, read as millis.
    AudioSource source = buildMediaSequence();
    player = new AudioPlayer(source);
    player.start();
    replayView.play(source.getAvailable());
  }

  final void stopPlayback() {
    AnalyticsFactory.getAnalytics().trackEventWithParams("replayButtonsClick", new String[] {"stop"});

    // The view is cleared before the audio stops. The null check covers a stop that comes after
    // onPause has already released the player.
    replayView.reset();

    if (player != null) {
      player.stop();
      player = null;
    }
    playing = false;
    updateButtons();
  }

  final void updateButtons() {
    playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    stopButton.setVisibility(playing ? View.VISIBLE : View.GONE);
  }

  final void onShareClicked() {
    AnalyticsFactory.getAnalytics().trackEventWithParams("replayButtonsClick", new String[] {"share"});
    AnalyticsFactory.getAnalytics().trackEvent("shareClicked");

    // Until a video is ready, the click starts rendering instead of sharing.
    if (!videoReady) {
      startVideoRendering();
    } else {
      shareDialog = createShareDialog(this, videoUri);
    }
  }

  private void startVideoRendering() {
    // The service is started first, then the binding made in onStart is checked. If the binding or
    // its service is missing, the error is logged and shown and no task runs.
    VideoRenderingClient.startService(this);
    if (!renderer.isBound() || renderer.getService() == null) {
      Crashlytics.log("startVideoRenderingTask called but video service unbound.");
      ActivityViews.showErrorDialog(this, R.string.error,
          R.string.error_running_video_renderer);
      return;
    }
    new VideoRenderTask(this).execute();
  }

  @Override
  public void onBackPressed() {
    // Back closes an open share dialog first and leaves the activity only when no dialog is
    // showing.
    if (shareDialog != null && shareDialog.isShowing()) {
      dismissShareDialog();
    } else {
      super.onBackPressed();
    }
  }

  private void dismissShareDialog() {
    if (shareDialog != null) {
      shareDialog.dismiss();
      // Cleared so that onBackPressed and later calls don't act on a dismissed dialog.
      shareDialog = null;
    }
  }

  final void showProgressDialog() {
    // The dialog is built and shown once and reused while the field is non-null; the user can't
    // cancel it, and it shows no numeric progress while indeterminate.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(getString(R.string.preparing_video));
      progressDialog.setCancelable(false);
      progressDialog.setMax(100);
      progressDialog.show();
    }
  }

  /**
   * Builds a video share dialog for the single uri, with a save-to-gallery target and share text
   * that names the app.
   */
  ShareDialog createShareDialog(Activity activity, Uri videoUri) {
    String dialogTitle = activity.getResources().getString(R.string.share_drawing);

    String shareText = String.format(activity.getString(R.string.share_text),
        activity.getString(R.string.app_name));

    ShareTarget[] targets = {new ShareTarget("save", R.string.save_to_gallery,
        R.drawable.common_code_download, createSaveAction(activity))};

    ArrayList<Uri> uris = new ArrayList<>(1);
    uris.add(videoUri);

    return ShareDialog.create(activity, targets, uris, dialogTitle, shareText,
        ShareMediaType.VIDEO);
  }

  /**
   * Choosing the save target shows the saved-to-gallery toast.
   */
  private ShareHandler createSaveAction(final Context context) {
    return new ShareHandler() {

      @Override
      public void handle(ShareDialog shareDialog, List<Uri> uris) {
        Toast.makeText(context, R.string.saved_to_gallery, Toast.LENGTH_LONG).show();
      }
    };
  }
}
