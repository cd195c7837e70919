/*
 * Chooses a renderer for a set of video profiles that share one aspect ratio: MediaCodec with the
 * first profile that passes a MediaCodec test, else FFmpeg with the first profile.
 * detectCapabilities first checks the profiles, then tries the results saved under the ratio's key
 * in private SharedPreferences. If that load fails, it runs the tests and saves what they pick.
 * Results sit in the encoder and profile fields, read through the getters, and once set they are
 * kept for the object's lifetime.
 */
package com.ixneren.video.rendering;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.ixneren.common.ArrayUtils;
import com.ixneren.common.android.Logger2;
import com.ixneren.video.rendering.mediacodec.tests.MediaCodecTester;

import java.io.IOException;

/** Tests a {@link android.content.Context} environment for  capabilities to run video rendering. */
public class DeviceCapabilitiesTester {

  private static final String TAG = DeviceCapabilitiesTester.class.getSimpleName();

  private RendererType encoder;
  private Context context;
  private VideoProfile profile;

  public DeviceCapabilitiesTester(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Needs at least one profile, since profiles[0] is read first. Returns at once when results are
   * already held, so a later call with other profiles keeps the first answer.
   */
  public void detectCapabilities(VideoProfile[] profiles) {
    if (hasResults()) {
      return;
    }
    String aspectRatioKey = aspectRatioKey(profiles[0]);
    for (int i=1; i<profiles.length; i++) {
      String currentAspectRatioKey = aspectRatioKey(profiles[i]);
      if (!aspectRatioKey.equals(currentAspectRatioKey)) {
        throw new IllegalArgumentException("All video profiles must have the same aspect ratio");
      }
    }
    // Any load failure, missing keys included, surfaces as IOException, which sends control to the
    // tests and a fresh save.
    try {
      loadResults(context, aspectRatioKey);
    } catch (IOException e) {
      runMediaCodecTests(profiles);
      saveResults(context);
    }
  }

  private void runMediaCodecTests(VideoProfile[] profiles) {
    Logger2.logDebug(TAG, "Running MediaCodec tests for: " + ArrayUtils.join(profiles));

    // only allow running on background thread.
    Logger2.logIfEnabled(Thread.currentThread() != Looper.getMainLooper().getThread(),
        "Should not be run on the main thread.");

    // MediaCodecVideoRenderer targets API 18, so older devices go straight to FFmpeg. Profiles are
    // tried in array order and the first that passes wins.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      for (VideoProfile aProfile : profiles) {
        MediaCodecTester mediaCodecTester = new MediaCodecTester();
        if (mediaCodecTester.test(new MediaCodecVideoRenderer(context), aProfile, 1, null)) {
          setResults(RendererType.MEDIA_CODEC, aProfile);
          return;// test is done
        }
      }
      setResults(RendererType.FFMPEG, profiles[0]);
    } else {
      setResults(RendererType.FFMPEG, profiles[0]);
    }
  }

  public RendererType getEncoder() {
    return encoder;
  }

  public VideoProfile getProfile() {
    return profile;
  }

  /**
   * Integer ratio times 100, truncated: 640x480 gives 64000/480 = 133, as does 480x360; 640x360
   * and 1280x720 give 177; 480x480 gives 100.
   */
  private static String aspectRatioKey(VideoProfile profile) {
    return Integer.toString(profile.getWidth()*100/profile.getHeight());
  }

  /**
   * Needs results set. Stores the enum names under "a_" and "p_" plus the key, so renaming a
   * RendererType or VideoProfile constant makes the saved pair unreadable and the tests run again.
   */
  private void saveResults(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("deviceVideoCapabilitiesTester", Context.MODE_PRIVATE).edit();
    String aspectRatioKey = aspectRatioKey(profile);
    editor.putString("a_" + aspectRatioKey, encoder.name());
    editor.putString("p_" + aspectRatioKey, profile.name());
    // commit is used here to make sure saved right away
    editor.commit();
  }

  private void loadResults(Context context, String aspectRatioKey) throws IOException {
    SharedPreferences sp = context.getSharedPreferences("deviceVideoCapabilitiesTester", Context.MODE_PRIVATE);
    try {
      // A missing key yields null, and Enum.valueOf throws on null or an unknown name; the catch
      // below turns every such case into IOException.
      RendererType encoderCache = RendererType.valueOf(sp.getString("a_"+aspectRatioKey, null));
      VideoProfile profileCache = VideoProfile.valueOf(sp.getString("p_"+aspectRatioKey, null));
      if (encoderCache == null || profileCache == null) {
        throw new IOException("No saved values");
      } else {
        setResults(encoderCache, profileCache);
      }
    } catch (Throwable t) {
      // in case no previous values found
      Logger2.logError2(TAG, "Previous saved values corrupt.");
      throw new IOException("Previous saved values corrupt.", t);
    }
  }

  private boolean hasResults() {
    return encoder != null && profile !=null;
  }

  private void setResults(RendererType encoder, VideoProfile profile) {
    Logger2.logDebug(TAG, "Setting test results to: " + encoder.name() +
        " profile: " + profile.name());
    this.encoder = encoder;
    this.profile = profile;
  }

}
