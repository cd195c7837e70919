/*
 * Exercises VideoRenderingService as an app reaches it, through VideoRenderingClient, and checks
 * the output with the ffprobe and ffmpeg programs. The @Before binds the client to a service
 * Robolectric created, adds a listener that turns each callback into a string in events, collects
 * errors from both the listener and the logger, and fixes the renderer type. Tests build jobs from
 * ColourFrames and a silent WAV and wait on the Future the service returns, where 0 marks a
 * finished job and -2 a cancelled one. They then idle the main looper before reading events.
 */
package com.ixneren.video.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.MessageSink;
import com.ixneren.common.android.media.AudioUtils;
import com.ixneren.common.android.media.SilenceSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The rendering service as its client uses it, with the machine's ffmpeg behind the native calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRenderingServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Listener callbacks in arrival order, as "finished id", "progress", "error id" or "cancelled
   * id"; tests mostly check the last one.
   */
  private final List<String> events = new ArrayList<>();
  private final List<Throwable> errors = new ArrayList<>();
  /**
   * Errors sent to Logger; every use locks on the list, as the sink may be called off the test
   * thread.
   */
  private final List<Throwable> reports = new ArrayList<>();
  private VideoRenderingService service;

  @Before
  public void bindThroughTheClient() {
    VideoRenderingService created = Robolectric.buildService(VideoRenderingService.class).create().get();
    // Robolectric answers a bindService for this component with the created service's binder, so
    // the client ends up holding that very instance, which assertSame checks.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, VideoRenderingService.class), created.onBind(null));
    VideoRenderingClient client = new VideoRenderingClient();
    // Under Robolectric, startService only records the intent, which the next line reads back.
    VideoRenderingClient.startService(app);
    assertEquals(VideoRenderingService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    client.bind(app);
    // The bind completes through the main looper, so the looper is idled before isBound is asked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(client.isBound());
    service = client.getService();
    assertSame(created, service);

    service.addListener(new RenderListener() {
      @Override public void onFinished(String jobId) {
        events.add("finished " + jobId);
      }
      @Override public void onProgress(String jobId, int percent, long elapsedMillis) {
        events.add("progress");
      }
      @Override public void onError(String jobId, Throwable t) {
        events.add("error " + jobId);
        errors.add(t);
      }
      @Override public void onCancelled(String jobId) {
        events.add("cancelled " + jobId);
      }
    });
    Logger.setSink(new MessageSink() {
      @Override public void logError(Throwable t) {
        synchronized (reports) {
          reports.add(t);
        }
      }
      @Override public void logMessage(String message) {}
      @Override public void logProperty(String key, String value) {}
    });
    // Set in every @Before because the capability test changes this static choice to MEDIA_CODEC.
    VideoRendererFactory.setRendererType(RendererType.FFMPEG);
  }

  @Test
  public void rendersFramesAndAudioToAnMp4OfTheirLengthAndSize() throws Exception {
    String output = path("out.mp4");
    // Ten frames at 10 fps with 1000 ms of silence should give a 1.0 s video of 64x48 frames.
    int result = submit(job("movie", new ColourFrames(10, null), silence(1000), output)).get(60, TimeUnit.SECONDS);

    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, result);
    assertTrue(events.contains("progress"));
    assertEquals(events.toString(), "finished movie", events.get(events.size() - 1));
    Properties probe = ffprobe(output);
    assertEquals("64", probe.getProperty("width"));
    assertEquals("48", probe.getProperty("height"));
    assertEquals(1.0, Double.parseDouble(probe.getProperty("duration")), 0.1);
    // The shared intermediate tmp.mp4 is gone once the job ends.
    assertTrue(!new File(path("tmp.mp4")).exists());
  }

  @Test
  public void theCancelBroadcastStopsARunningJobWithoutVideo() throws Exception {
    CountDownLatch cancelSent = new CountDownLatch(1);
    // 1000 frames would make 100 s of video; the gate halts the provider after its first frame, so
    // the job is surely still running when the cancel is sent.
    ColourFrames frames = new ColourFrames(1000, cancelSent);
    Future<Integer> result = submit(job("long", frames, silence(1000), path("out.mp4")));
    assertTrue(frames.firstFrameGiven.await(30, TimeUnit.SECONDS));
    app.sendBroadcast(new Intent("com.ixneren.video.rendering.CANCEL"));
    // Idling delivers the broadcast on the main looper; only after that is the gate opened,
    // letting the render move on and see the cancel.
    shadowOf(Looper.getMainLooper()).idle();
    cancelSent.countDown();

    assertEquals(-2, (int) result.get(60, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("cancelled long", events.get(events.size() - 1));
    assertTrue(!new File(path("out.mp4")).exists());
  }

  @Test
  public void aCancelStopsTheRunningJobThoughAnotherIsSubmittedAndSparesThatOne() throws Exception {
    String audio = silence(1000);
    CountDownLatch cancelSent = new CountDownLatch(1);
    ColourFrames frames = new ColourFrames(1000, cancelSent);
    Future<Integer> running = submit(job("long", frames, audio, path("out.mp4")));
    assertTrue(frames.firstFrameGiven.await(30, TimeUnit.SECONDS));
    app.sendBroadcast(new Intent("com.ixneren.video.rendering.CANCEL"));
    shadowOf(Looper.getMainLooper()).idle();
    // Submitted after the cancel while the first job is still held at the gate; it must finish
    // with 0 while the first returns -2.
    Future<Integer> next = submit(job("next", new ColourFrames(5, null), audio, path("next.mp4")));
    cancelSent.countDown();

    assertEquals(-2, (int) running.get(60, TimeUnit.SECONDS));
    assertEquals(0, (int) next.get(60, TimeUnit.SECONDS));
  }

  @Test
  public void aMissingAudioFileIsAnErrorWithFfmpegsCodeAndOutput() throws Exception {
    try {
      // renderJobBlocking surfaces the failure as an ExecutionException whose cause carries
      // ffmpeg's non-zero code and its output, which names the missing file.
      service.renderJobBlocking(app, job("noaudio", new ColourFrames(5, null), path("missing.wav"), path("out.mp4")));
      fail();
    } catch (ExecutionException e) {
      VideoRenderingException error = (VideoRenderingException) e.getCause();
      assertNotEquals(0, error.getErrorCode());
      assertTrue(error.getErrorDetail(), error.getErrorDetail().contains("missing.wav"));
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("error noaudio", events.get(events.size() - 1));
    assertTrue(errors.get(0) instanceof VideoRenderingException);
    // One failure leaves exactly its code, as a string, under ERROR_CODES.
    SharedPreferences prefs = app.getSharedPreferences("error_detector", Context.MODE_PRIVATE);
    assertEquals(String.valueOf(((VideoRenderingException) errors.get(0)).getErrorCode()),
        prefs.getString("ERROR_CODES", null));

    // The next mux that works reports the recorded codes and forgets them.
    service.renderJobBlocking(app, job("next", new ColourFrames(5, null), silence(500), path("out.mp4")));
    assertTrue(!prefs.contains("ERROR_CODES"));
  }

  @Test
  public void capabilityDetectionChoosesARendererOnceAndRemembersIt() {
    VideoProfile[] profiles = {VideoProfile.V640x360, VideoProfile.V1280x720};
    DeviceCapabilitiesTester tester = new DeviceCapabilitiesTester(app);
    // No choice is saved yet, so detection runs and stores the renderer's and the profile's enum
    // names under a_177 and p_177.
    tester.detectCapabilities(profiles);
    // Robolectric's MediaCodec can't encode from a surface, so ffmpeg and the first profile win.
    assertEquals(RendererType.FFMPEG, tester.getEncoder());
    assertEquals(VideoProfile.V640x360, tester.getProfile());
    SharedPreferences prefs = app.getSharedPreferences("deviceVideoCapabilitiesTester", Context.MODE_PRIVATE);
    assertEquals("FFMPEG", prefs.getString("a_177", null));
    assertEquals("V640x360", prefs.getString("p_177", null));

    // A later run reads the saved choice instead of testing again.
    prefs.edit().putString("a_177", "MEDIA_CODEC").putString("p_177", "V1280x720").commit();
    // A new tester over the edited prefs takes MEDIA_CODEC and V1280x720 as they were saved, and
    // the factory then builds a MediaCodecVideoRenderer.
    DeviceCapabilitiesTester later = new DeviceCapabilitiesTester(app);
    later.detectCapabilities(profiles);
    assertEquals(VideoProfile.V1280x720, later.getProfile());
    VideoRendererFactory.setRendererType(later.getEncoder());
    assertTrue(VideoRendererFactory.createRenderer(app) instanceof MediaCodecVideoRenderer);

    try {
      // The tester that already holds a result accepts a profile list that lacks V1280x720.
      later.detectCapabilities(new VideoProfile[] {VideoProfile.V640x360, VideoProfile.V640x480});
    } catch (IllegalArgumentException e) {
      fail("results already held are kept: " + e);
    }
    try {
      // A fresh tester reading the saved V1280x720 choice against a list without it throws
      // IllegalArgumentException.
      new DeviceCapabilitiesTester(app).detectCapabilities(new VideoProfile[] {VideoProfile.V640x360, VideoProfile.V640x480});
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void firstFrameValidationReportsOnlyAFrameUnlikeTheSource() throws Exception {
    String output = path("out.mp4");
    VideoRenderingJob job = job("checked", new ColourFrames(5, null), silence(200), output);
    assertEquals(0, (int) submit(job).get(60, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();

    // Robolectric's MediaMetadataRetriever gives the frames it is handed: first what ffmpeg decodes.
    String png = path("first.png");
    // ffmpeg decodes the output's first frame to a PNG, giving the real encoded frame to hand to
    // the shadow retriever.
    assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", output, "-frames:v", "1", png)
        .inheritIO().start().waitFor());
    ShadowMediaMetadataRetriever.addFrame(output, 0, decode(png));
    // run() is called directly, so validation finishes on the test thread before reports is
    // checked; a faithful frame logs nothing.
    new FrameValidationThread(job).run();
    synchronized (reports) {
      assertEquals(0, reports.size());
    }

    Bitmap wrong = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    wrong.eraseColor(Color.rgb(20, 200, 20));
    // A solid green frame, unlike any ColourFrames colour, is registered for time 0.
    ShadowMediaMetadataRetriever.addFrame(output, 0, wrong);
    new FrameValidationThread(job).run();
    synchronized (reports) {
      assertTrue(reports.get(0).getMessage().startsWith("Video frame not as expected"));
    }
    shadowOf(Looper.getMainLooper()).idle();
    // Validation only logs: the job's last event stays "finished checked".
    assertEquals(events.toString(), "finished checked", events.get(events.size() - 1));
  }

  private Future<Integer> submit(VideoRenderingJob job) {
    return service.submitJob(app, job);
  }

  private VideoRenderingJob job(String id, FrameProvider frames, String audio, String output) {
    // Every job uses tmp.mp4 in the cache as its intermediate file.
    return new VideoRenderingJob(id, frames, audio, null, path("tmp.mp4"), output, 1000L, null);
  }

  private String path(String name) {
    return new File(app.getCacheDir(), name).getPath();
  }

  private String silence(int ms) throws Exception {
    // Every call writes the same audio.wav, so a later call would overwrite a file an earlier job
    // is using; the two-job test therefore makes it once.
    String wav = path("audio.wav");
    AudioUtils.writeWav(new SilenceSource(ms), AudioUtils.getSampleRate(), wav);
    return wav;
  }

  private static Bitmap decode(String png) throws Exception {
    byte[] bytes = Files.readAllBytes(new File(png).toPath());
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }

  /**
   * -of default=nw=1 prints bare key=value lines for width, height and duration, which
   * Properties.load reads; the output is read before waitFor.
   */
  private static Properties ffprobe(String file) throws Exception {
    Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
        "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1", file).start();
    Properties properties = new Properties();
    try (InputStream in = process.getInputStream()) {
      properties.load(in);
    }
    assertEquals(0, process.waitFor());
    return properties;
  }

  /** 64x48 frames at 10 fps, red-brown then shading to blue; after the first, waits for the gate. */
  private static class ColourFrames implements FrameProvider {
    /**
     * Counted down once the first frame is returned, so a test knows the render has started.
     */
    final CountDownLatch firstFrameGiven = new CountDownLatch(1);
    private final int count;
    private final CountDownLatch gate;
    private final Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    /**
     * Percent of the frames handed out so far.
     */
    private int progress;

    ColourFrames(int count, CountDownLatch gate) {
      this.count = count;
      this.gate = gate;
    }

    @Override public int getFrameWidth() {
      return 64;
    }
    @Override public int getFrameHeight() {
      return 48;
    }
    @Override public int getFramesPerSecond() {
      return 10;
    }
    @Override public int getBitRate() {
      return 2000000;
    }
    @Override public int getFrameProgress() {
      return progress;
    }

    @Override public Bitmap getFrame(int t) {
      // t is in milliseconds, and 100 ms per frame gives the 10 fps, so t = 250 yields frame 2.
      int index = t / 100;
      if (index >= count) {
        // Null past the last frame ends the stream; with count 10 it ends at t = 1000.
        return null;
      }
      // Frames after the first wait for the gate for up to 30 s; if the wait times out, the frame
      // is still given.
      if (index > 0 && gate != null) {
        try {
          gate.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      // Frame 4 of 10 reports 50 percent.
      progress = 100 * (index + 1) / count;
      // Red falls and blue rises with the index, so frame 5 of 10 is rgb(125, 60, 135). The one
      // bitmap is reused for every frame.
      frame.eraseColor(Color.rgb(200 - 150 * index / count, 60, 60 + 150 * index / count));
      firstFrameGiven.countDown();
      return frame;
    }
  }
}
