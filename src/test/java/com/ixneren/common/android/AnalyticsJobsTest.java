/*
 * Checks the Android analytics layer under Robolectric. Each backend reports through its own log
 * tag, so tests read hits from the captured log. A before-each step clears two static caches by
 * reflection, so the config manager and the installation id are rebuilt as in a new process. The
 * tests cover builder-driven start-up and event fan-out, ad hits, the stored installation id, the
 * pluggable message sink, remote-config defaults, and the rate prompt's gating and buttons, whose
 * outcomes persist to the default shared preferences.
 */
package com.ixneren.common.android;

import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.ixneren.ads.lib.res.IdRes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Analytics set-up and events, the installation id, the logging sink, remote config and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AnalyticsJobsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** The config manager is a process singleton; each test starts from a new one, as a new process would. */
  @org.junit.Before
  public void newProcess() throws Exception {
    java.lang.reflect.Field instance = RemoteConfigManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // The installation id is cached in a static field; clearing it makes getId read or create the
    // stored value again.
    java.lang.reflect.Field cachedId = InstallationId.class.getDeclaredField("cachedId");
    cachedId.setAccessible(true);
    cachedId.set(null, null);
  }

  /**
   * Joins every message logged under the tag, one per line, so a test can search a backend's whole
   * output.
   */
  private static String logsOf(String tag) {
    StringBuilder all = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      all.append(item.msg).append('\n');
    }
    return all.toString();
  }

  @Test
  public void initializeSetsTheTrackerDefaultsAndFirstVersionAndEventsReachEveryBackend() throws Exception {
    AnalyticsConfig config = new AnalyticsConfigBuilder().withAnalytics(app, "flurry-key")
        .enableGoogleAnalytics(app, "UA-1", 100).enableLifecycleTracking(app)
        .setTrackingId("admob-app").setRemoteConfigDefaults(new String[]{"shareEnabled", "true"}).build();
    // initialize makes the built tracker the factory's tracker and loads the remote-config
    // defaults.
    AppInitializer.initialize(app, config);

    AnalyticsTracker tracker = AnalyticsFactory.getAnalytics();
    assertSame(config.getAnalytics(), tracker);
    assertEquals("true", RemoteConfigManager.getInstance().getString("shareEnabled"));
    // The first installed version is recorded in the background, so the test polls until it is no
    // longer -1.
    waitFor(() -> AppInitializer.getFirstInstalledVersion(app) != -1);

    tracker.trackEventWithParams("shareUsing", "com.whatsapp");
    // The referrer carries an HTML-escaped ampersand and a percent-encoded space, which shows how
    // each backend decodes it.
    tracker.trackReferrer(app, "utm_source=a&amp;utm_medium=b%20c");
    tracker.trackException("crash", null, new IllegalStateException());
    tracker.startSession(app);

    String flurry = logsOf("FlurryStandIn");
    assertTrue(flurry, flurry.contains("user id " + InstallationId.getId(app)));
    assertTrue(flurry, flurry.contains("event shareUsing {value=com.whatsapp}"));
    // One backend gets the fully decoded value, with the space restored.
    assertTrue(flurry, flurry.contains("utm_medium=b c"));
    assertTrue(flurry, flurry.contains("event ScreenView_" + app.getClass().getSimpleName()));
    String ga = logsOf("GoogleAnalyticsStandIn");
    assertTrue(ga, ga.contains("category=shareUsing") && ga.contains("action=com.whatsapp"));
    // Another unescapes the ampersand but keeps the percent escape.
    assertTrue(ga, ga.contains("campaign=utm_source=a&utm_medium=b%20c"));
    // Splitting on the class name yields one more piece than there are occurrences, so a single
    // mention counts as 1.
    assertEquals("an exception is sent to GA once", 1, ga.split("IllegalStateException").length - 1);
    assertTrue(logsOf("FacebookEventsStandIn").contains("event shareUsing"));
  }

  @Test
  public void adsTrackerSendsOfferWallHits() {
    Analytics analytics = Analytics.getInstance(app);
    analytics.sendAdsEvent("IncentivizedOffer", "Installed", "com.example", null);
    analytics.sendAdsScreenView("OfferWall");
    String ga = logsOf("GoogleAnalyticsStandIn");
    assertTrue(ga, ga.contains("xml:") && ga.contains("label=com.example"));
    assertTrue(ga, ga.contains("screen=OfferWall"));
  }

  @Test
  public void installationIdIsMadeOnceAndStored() {
    String id = InstallationId.getId(app);
    assertTrue(id.matches("[0-9a-zA-Z]{10}"));
    assertEquals(id, InstallationId.getId(app));
    // The id is stored in the installation preferences file under key k, so it survives a new
    // process.
    assertEquals(id, app.getSharedPreferences("installation", 0).getString("k", null));
  }

  @Test
  public void theSinkThatIsSetGetsErrorsAndMessages() {
    final List<String> got = new ArrayList<String>();
    // The sink is static on Logger; the finally block puts the previous one back so later tests
    // are unaffected.
    MessageSink previous = Logger.getSink();
    Logger.setSink(new MessageSink() {
      @Override public void logError(Throwable t) { got.add("error " + t.getMessage()); }
      @Override public void logMessage(String message) { got.add("message " + message); }
      @Override public void logProperty(String key, String value) { got.add(key); }
    });
    try {
      // A missing file makes the loader return null and report a message, not an error, through
      // the sink.
      assertNull(BitmapHelper.loadImageWithSample("/no/such.png", 1, 2));
      assertEquals("message Image load failed for /no/such.png", got.get(got.size() - 1));
    } finally {
      Logger.setSink(previous);
    }
  }

  @Test
  public void remoteConfigAnswersTheDefaults() {
    RemoteConfigManager config = RemoteConfigManager.getInstance();
    // Both arrays hold key-value pairs loaded as defaults; numbers and booleans are parsed from
    // the stored strings.
    config.setDefaults(new String[]{"export_size_small", "640", "disableMediaCodec", "true"},
        new String[]{"shareBlackList", "a,b"});
    assertEquals(640, config.getLong("export_size_small"));
    assertEquals(640, config.getInt("export_size_small"));
    assertTrue(config.getBoolean("disableMediaCodec"));
    assertTrue(config.getStringSet("shareBlackList").contains("b"));
    // An unknown key gives an empty set, not null.
    assertTrue(config.getStringSet("missing").isEmpty());
  }

  @Test
  public void ratePromptNeedsPlayServicesThenComesAfterTheLaunchCount() throws Exception {
    RateAppHelper helper = new RateAppHelper();
    // Without the Play services package installed, no intent is returned.
    assertNull("no Play services", helper.getRateIntentFor(app, 2, 1, 3));

    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    shadowOf(app.getPackageManager()).installPackage(gms);
    // The first call after installing it still returns null and the second returns the dialog
    // intent, so each call counts toward the prompt.
    assertNull(helper.getRateIntentFor(app, 2, 1, 3));
    Intent intent = helper.getRateIntentFor(app, 2, 1, 3);
    assertEquals(RateAppDialogActivity.class.getName(), intent.getComponent().getClassName());

    ActivityController<RateAppDialogActivity> controller = Robolectric.buildActivity(RateAppDialogActivity.class, intent).setup();
    // Showing the dialog stores the prompt time in the background, which the test polls for.
    waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("rate_time_last_prompt", 0) > 0);
    assertNull("the count starts again after a prompt", helper.getRateIntentFor(app, 2, 1, 3));

    // Rate opens the app's own store page and closes the dialog.
    RateAppDialogActivity activity = controller.get();
    ((Button) activity.findViewById(IdRes.rateButton)).performClick();
    assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    assertTrue(activity.isFinishing());

    // No closes the dialog and sets dont_show_rate, after which no intent is returned, even when
    // every number passed is zero.
    RateAppDialogActivity second = Robolectric.buildActivity(RateAppDialogActivity.class, intent).setup().get();
    ((Button) second.findViewById(IdRes.noButton)).performClick();
    assertTrue(second.isFinishing());
    waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dont_show_rate", false));
    assertNull(helper.getRateIntentFor(app, 0, 0, 0));
  }
}
