/*
 * Runs the cross-promotion library end to end against an in-process JDK HTTP server that serves
 * the offer config and two images. Setup starts the server on a free port, marks one offer package
 * as installed, and resets the config singleton and the reported-installation flag by reflection,
 * so each test starts as a new process would. Each test then starts the library, pumps the main
 * looper until offers appear, and drives the offer wall, full-screen and incentivized screens
 * through the intents they start. It checks click targets, callbacks and stored preferences along
 * the way.
 */
package com.ixneren.ads.lib;

import static com.ixneren.TestUtil.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ixneren.common.android.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cross-promotion library, started against a config served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class IxnerenAdsTest {
  private HttpServer server;
  private String base;
  private Application app;
  private boolean callbackRan;
  /**
   * Volatile because the server's handler thread reads it while the test thread may swap it
   * between a bad and a good config.
   */
  private volatile String config;

  @Before
  public void startAdsAgainstLocalServer() throws Exception {
    // Port 0 lets the system pick a free port; the real one is read back to build the base address
    // that the config and image routes use.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // A format template that takes the offer id, the package used in the click URL, and any extra
    // fields spliced in before the closing brace.
    String offer = "{\"id\":\"%s\",\"title\":\"T\",\"description\":\"D\",\"imageUrl\":\"" + base
        + "icon.png\",\"fullScreenUrl\":\"" + base + "fs.png\",\"clickUrl\":\"market://details?id=%s\"%s}";
    // Of the four offers only kept should survive. newer asks for minAndroidVersion 99, installed
    // is a package the setup installs, and anchored names an anchor app that is not installed; the
    // tests assert that one offer remains.
    config = "{\"offers\":["
        + String.format(offer, "com.example.kept", "com.example.kept", "") + ","
        + String.format(offer, "com.example.newer", "com.example.newer", ",\"minAndroidVersion\":99") + ","
        + String.format(offer, "com.example.installed", "com.example.installed", "") + ","
        + String.format(offer, ".anchored", "x", ",\"anchorApps\":[\"com.example.missing\"]")
        + "],\"apps\":{\"default\":{\"offerwallName\":\"wall\","
        + "\"offerwall\":[\"com.example.newer\",\"com.example.kept\"],"
        + "\"fullScreen\":[\"com.example.kept\"],\"incentivized\":[\"com.example.kept\"]}}}";
    server.createContext("/ads_v6.cfg", exchange -> {
      byte[] body = config.getBytes(StandardCharsets.UTF_8);
      send(exchange, body);
    });
    serve("/icon.png", new byte[] {1, 2, 3});
    serve("/fs.png", new byte[] {4, 5});
    server.start();

    app = RuntimeEnvironment.getApplication();
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.installed";
    shadowOf(app.getPackageManager()).installPackage(installed);

    // The config manager is a process-wide singleton; clearing its instance field makes
    // getInstance build a new one, so defaults from an earlier test do not leak in.
    Field field = RemoteConfigManager.class.getDeclaredField("instance");
    field.setAccessible(true);
    field.set(null, null);
    // Loads the library's own defaults and adds the base URL key pointing at the local server, so
    // the library fetches from it.
    RemoteConfigManager.getInstance().setDefaults(IxnerenAds.getRemoteConfigDefaultValues(),
        new String[] {"ixnerenAds_baseUrl", base});

    // Reset to false so a value set during an earlier test's start does not carry over.
    Field reported = IxnerenAds.class.getDeclaredField("reportedInstallation");
    reported.setAccessible(true);
    reported.set(null, false);
  }

  /** Starts the library and runs its clock until offers arrive, or for at most 20 s. */
  private void startAds() throws Exception {
    IxnerenAds.initApp(app);
    runUntilOffersOr(20000);
  }

  /**
   * Each pass advances the main looper's clock by one second, running whatever is scheduled, then
   * sleeps 20 ms of real time so background download threads can progress. The loop returns as
   * soon as offers exist or the wall-clock deadline passes, leaving the caller's assertion to
   * report a timeout.
   */
  private void runUntilOffersOr(long millis) throws Exception {
    long deadline = System.currentTimeMillis() + millis;
    while (IxnerenAds.get().getOffers().isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
      Thread.sleep(20);
    }
  }

  private void serve(String path, final byte[] body) {
    server.createContext(path, exchange -> {
      send(exchange, body);
    });
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void refreshKeepsCompatibleOffersWithLocalImages() throws Exception {
    startAds();
    // One offer of the four configured remains after filtering, and its image addresses now point
    // at downloaded local files.
    assertEquals(1, IxnerenAds.get().getOffers().size());
    Offer offer = IxnerenAds.get().getOffers().get(0);
    assertEquals("com.example.kept", offer.getId());
    assertTrue(new File(offer.getImageUrl()).isFile());
    assertTrue(new File(offer.getFullScreenUrl()).isFile());
    assertTrue(IxnerenAds.get().hasOfferWall());
    assertTrue(IxnerenAds.get().hasFullScreenOffer());
  }

  @Test
  public void offerWallTapOpensClickUrlWithReferrer() throws Exception {
    startAds();
    Activity host = Robolectric.setupActivity(Activity.class);
    // The offer wall starts its activity on the host; the intent it started is replayed below into
    // a real OfferWallActivity.
    assertTrue(IxnerenAds.get().showOfferWall(host, () -> callbackRan = true));
    Intent started = shadowOf(host).getNextStartedActivity();
    OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, started).setup().get();

    ListView list = wall.getListView();
    // The configured wall lists newer before kept, but newer is filtered out, so one row is left.
    assertEquals(1, list.getAdapter().getCount());
    shadowOf(list).performItemClick(0);

    Intent view = shadowOf(wall).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // The expected target is the offer's click URL with the library's referrer suffix appended,
    // built for campaign Offer, this package and value 0.
    assertEquals("market://details?id=com.example.kept"
        + AdsManager.buildReferrer("Offer", app.getPackageName(), 0), view.getDataString());
    assertTrue(callbackRan);
  }

  @Test
  public void fullScreenOfferTapOpensClickUrl() throws Exception {
    startAds();
    Activity host = Robolectric.setupActivity(Activity.class);
    assertTrue(IxnerenAds.get().showFullScreenOffer(host));
    FullScreenOfferActivity screen = Robolectric.buildActivity(FullScreenOfferActivity.class,
        shadowOf(host).getNextStartedActivity()).setup().get();
    screen.findViewById(R.id.fsImage).performClick();
    Intent view = shadowOf(screen).getNextStartedActivity();
    // On the full-screen path the referrer is added to the click URL as an extra query parameter.
    assertTrue(view.getDataString().startsWith("market://details?id=com.example.kept&referrer="));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void incentivizedInstallIsTrackedAndRunsTheCallback() throws Exception {
    startAds();
    Activity host = Robolectric.setupActivity(Activity.class);
    assertTrue(IxnerenAds.get().hasIncentivisedOffer(host));
    assertTrue(IxnerenAds.get().showIncentivisedOffer(host, 3, () -> callbackRan = true));
    Intent started = shadowOf(host).getNextStartedActivity();
    // The count passed to showIncentivisedOffer travels to the screen as the epi extra.
    assertEquals(3, started.getIntExtra("epi", 0));
    IncentivizedDownloadActivity screen =
        Robolectric.buildActivity(IncentivizedDownloadActivity.class, started).setup().get();
    // Tapping the content records the offered package in preferences but does not run the
    // callback; that waits for the install.
    screen.findViewById(android.R.id.content).performClick();
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
        .getString("incentivized_download_offered", "").contains("com.example.kept"));
    assertFalse(callbackRan);

    // A package-added broadcast for the offered package completes the incentive. Idling the looper
    // delivers it, which runs the callback and stores a per-package reported flag.
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kept")));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(callbackRan);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
        .getBoolean("reported_com.example.kept", false));
  }

  @Test
  public void cachedOffersAreReadBackOnTheNextStart() throws Exception {
    startAds();
    // Reads back the cache directory written during the start, showing that the filtered offers
    // and a one-entry offer wall were persisted.
    AvailableAds cached = AvailableAds.deserialize(
        com.ixneren.common.android.ActivityViews.getCacheDirectory(app).getAbsolutePath());
    assertNotNull(cached.getOfferById("com.example.kept"));
    assertEquals(1, cached.getOfferwallOfferIds().size());
  }

  @Test
  public void unreadableConfigIsRetriedWithBackoff() throws Exception {
    String good = config;
    config = "not a config";
    // Started without startAds because its loop would wait the full 20 s on a config that never
    // yields offers.
    IxnerenAds.initApp(app);
    // The manager is private, so reflection reads it to watch its retry delay.
    Field field = IxnerenAds.class.getDeclaredField("adsManager");
    field.setAccessible(true);
    AdsManager manager = (AdsManager) field.get(IxnerenAds.get());
    long deadline = System.currentTimeMillis() + 20000;
    // Waits while the delay is still the initial 30000 ms; the first failed parse must double it
    // to 60000.
    while (manager.retryDelayMillis == 30000L && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
      Thread.sleep(20);
    }
    assertEquals("a failed refresh doubles the wait for the next", 60000L, manager.retryDelayMillis);
    assertTrue(IxnerenAds.get().getOffers().isEmpty());

    // Restoring the good config lets a later retry succeed, and that success must drop the delay
    // back to 30000.
    config = good;
    runUntilOffersOr(20000);
    assertEquals(1, IxnerenAds.get().getOffers().size());
    assertEquals("success resets the backoff", 30000L, manager.retryDelayMillis);
  }
}
