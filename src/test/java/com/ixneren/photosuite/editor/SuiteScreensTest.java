/*
 * Runs the launcher's settings, about, credits, terms and pack screens under Robolectric and
 * checks their views, dialogs, toasts, notifications and started intents. Each screen is reached
 * through the drawer, the post-share wall or a notification. The tests share static program state:
 * the preference caches, the remote config, the content registry, the billing flag and the banner
 * flag. The before-method drops the preference caches, and the after-methods put the other state
 * back and stop any local HTTP server. Screens that fetch from the network get their content from
 * an HttpServer on a free loopback port, and the remote config is re-seeded to point at it.
 * Console commands go through the credits screen's hidden dialog.
 */
package com.ixneren.photosuite.editor;

import static com.ixneren.TestUtil.send;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixneren.ads.AdType;
import com.ixneren.ads.AdsConfig;
import com.ixneren.common.android.InstallationId;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.common.android.billing.inapp.BillingTestSupport;
import com.ixneren.common.android.billing.inapp.Purchase;
import com.ixneren.content.ContentPacksTest;
import com.ixneren.content.catalog.ContentType;
import com.ixneren.content.downloads.DownloadPacksActivity;
import com.ixneren.content.packs.ContentItemCache;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.content.packs.PackPreferences;
import com.ixneren.photosuite.AppInitializer;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.colors.ViewIds;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's settings, about, credits and terms screens, and the console behind the credits.
 */
@RunWith(RobolectricTestRunner.class)
public class SuiteScreensTest {
  /**
   * Set in freshPrefs before every test, so each test reads the current run's application.
   */
  private Application app;
  /**
   * Stays null unless a test calls startServer; unpaid stops it only when it was set.
   */
  private HttpServer server;
  /**
   * A copy of the program's own override map, taken on the first setRemoteConfig of a test, so
   * every later call and the after-method start from the original values and not from an earlier
   * change.
   */
  private Map<String, Object> remoteConfig;
  /**
   * The registry in place before restartSuite replaced the singletons; restoreRemoteConfigAndPacks
   * puts it back when it is set.
   */
  private ContentRegistry programRegistry;

  /**
   * Nulls a static field by reflection, so the next getInstance builds a fresh object. The null
   * target in set only works for static fields.
   */
  static void clear(Class<?> type, String field) throws Exception {
    Field f = type.getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, null);
  }

  /**
   * Runs the tasks already due on the main looper, such as posted callbacks, so their effects can
   * be asserted.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Before
  public void freshPrefs() throws Exception {
    // The preference singletons below may still hold a context and values from an earlier test's
    // application.
    app = RuntimeEnvironment.getApplication();
    // The preference caches outlive a test's application.
    clear(PhotoSuitePrefs.class, "instance");
    clear(PackPreferences.class, "instance");
  }

  /**
   * Undoes a paid purchase or a hidden banner, so neither carries into the next test; the billing
   * flag and ad config are static.
   */
  @After
  public void unpaid() {
    BillingTestSupport.setPaid(false);
    AdsConfig.showBanner(AdType.BANNER, true);
    if (server != null) {
      server.stop(0);
    }
  }

  /** The program's remote-config values, with some changed for a run. */
  @SuppressWarnings("unchecked")
  private void setRemoteConfig(String... keyValues) throws Exception {
    // The override map is read from the current manager instance by reflection and is only copied,
    // never changed.
    Field overrides = RemoteConfigManager.class.getDeclaredField("overrides");
    overrides.setAccessible(true);
    // The copy is taken only once, so the baseline is the program's first values even after
    // several calls.
    if (remoteConfig == null) {
      remoteConfig = new HashMap<String, Object>((Map<String, Object>) overrides.get(RemoteConfigManager.getInstance()));
    }
    // The changes are laid over a copy of the baseline, so a key changed by an earlier call goes
    // back to its original value unless it is passed again.
    Map<String, Object> values = new HashMap<String, Object>(remoteConfig);
    // The arguments alternate key and value: ("terms_and_privacy_url", url) replaces that one key
    // and keeps the rest. An odd count would throw ArrayIndexOutOfBoundsException on the last key.
    for (int i = 0; i < keyValues.length; i += 2) {
      values.put(keyValues[i], keyValues[i + 1]);
    }
    // setDefaults takes one flat alternating array, so each value is turned into a string with
    // String.valueOf.
    List<String> pairs = new ArrayList<String>();
    for (Map.Entry<String, Object> value : values.entrySet()) {
      pairs.add(value.getKey());
      pairs.add(String.valueOf(value.getValue()));
    }
    // The manager singleton is dropped first, so the defaults go into a fresh instance and are not
    // merged into the old one.
    clear(RemoteConfigManager.class, "instance");
    RemoteConfigManager.getInstance().setDefaults(pairs.toArray(new String[0]));
  }

  @After
  public void restoreRemoteConfigAndPacks() throws Exception {
    if (remoteConfig != null) {
      // With no pairs, this re-seeds a fresh manager with the saved baseline alone.
      setRemoteConfig();
    }
    if (programRegistry != null) {
      // This puts back the registry that startSuiteAgain replaced, so later tests see the
      // program's own packs.
      Field registry = ContentRegistry.class.getDeclaredField("instance");
      registry.setAccessible(true);
      registry.set(null, programRegistry);
    }
  }

  /** The launcher, and the screen its drawer item starts. */
  private Intent fromDrawer(int itemId) {
    // setup() takes the launcher through create, start, resume and visible, so its drawer exists
    // before the menu is used.
    Activity launcher = Robolectric.buildActivity(EditorActivity.class).setup().get();
    NavigationView navigation = (NavigationView) launcher.findViewById(ViewIds.navigation_view);
    // performIdentifierAction runs the item's handler as a tap would; getNextStartedActivity gives
    // the intent it started, or null.
    navigation.getMenu().performIdentifierAction(itemId, 0);
    return shadowOf(launcher).getNextStartedActivity();
  }

  private static AdView banner(Activity activity) {
    // Only the direct children of the content frame are scanned; the first AdView found is
    // returned, or null if there is none.
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i) instanceof AdView) {
        return (AdView) content.getChildAt(i);
      }
    }
    return null;
  }

  private EditorSettingsActivity settings(Intent intent) {
    // setup() also makes the window visible.
    return Robolectric.buildActivity(EditorSettingsActivity.class, intent).setup().get();
  }

  /** The screen before the store has connected: the main looper has not yet run. */
  private EditorSettingsActivity settingsConnecting(Intent intent) {
    // This chain stops after resume; it does not make the window visible.
    return Robolectric.buildActivity(EditorSettingsActivity.class, intent).create().start().postCreate(null).resume().get();
  }

  @Test
  public void settingsSaveTheNotificationSwitchAndHideTheMovieRows() throws Exception {
    // The drawer's settings item must start EditorSettingsActivity; the same intent then opens the
    // screen.
    Intent intent = fromDrawer(ViewIds.menu_settings);
    assertEquals(EditorSettingsActivity.class.getName(), intent.getComponent().getClassName());
    EditorSettingsActivity activity = settings(intent);

    CompoundButton notifications = (CompoundButton) activity.findViewById(ViewIds.enable_notifications);
    assertTrue(notifications.isChecked());
    // The tap goes to the row, not the switch, so the row's listener is what toggles it.
    activity.findViewById(ViewIds.enable_notifications_row).performClick();
    assertFalse(notifications.isChecked());
    // The value is written off the main thread, so each poll drops the cache and reads the stored
    // value afresh.
    waitFor(() -> {
      clear(PackPreferences.class, "instance");
      return !PackPreferences.getInstance(app).isShowNotifications();
    });
    // The switch saves the same value once more, on a thread of its own.
    waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> java.util.Arrays.stream(trace)
        .anyMatch(frame -> frame.getClassName().startsWith(PackPreferences.class.getName()))));

    // The suite's config makes no movies.
    assertEquals(View.GONE, activity.findViewById(ViewIds.movie_render_row_wrapper).getVisibility());
    // Both movie rows are hidden under the suite's config.
    assertEquals(View.GONE, activity.findViewById(ViewIds.movie_banner_row_wrapper).getVisibility());
    // Removing the movie banner is paid, and nothing is bought: the pay hint shows.
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.pay_to_enable_textview).getVisibility());
  }

  @Test
  public void removeAdsIsAnsweredUnpaidAndTheAdsStay() throws Exception {
    // The screen is opened without idling the looper, so the store has not connected yet.
    EditorSettingsActivity activity = settingsConnecting(new Intent(app, EditorSettingsActivity.class));
    View removeAds = activity.findViewById(ViewIds.remove_ads_layout);

    // Before the store has connected, the user is asked to wait.
    removeAds.performClick();
    // The tap must answer at once with a dialog rather than start a purchase.
    AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Please wait, the store is still connecting.", shadowOf(wait).getMessage().toString());
    wait.dismiss();

    // Idling lets the store connect; the second tap then reaches the purchase path, and the second
    // idle lets it finish.
    idle();
    removeAds.performClick();
    idle();
    // With nothing bought, the flag read through isRatedApp stays false, and the row and banner
    // stay visible.
    assertFalse(PhotoSuitePrefs.getInstance(activity).isRatedApp());
    assertEquals(View.VISIBLE, removeAds.getVisibility());
    assertEquals(View.VISIBLE, banner(activity).getVisibility());

    // Only the remove-ads product removes the ads.
    Constructor<Purchase> purchase = Purchase.class.getDeclaredConstructor(String.class, String.class);
    // Purchase's two-string constructor is not public, so it is opened by reflection to build a
    // purchase of some other product.
    purchase.setAccessible(true);
    // The callback is called directly with that product; it must change nothing.
    activity.onPurchaseSucceeded(purchase.newInstance("inapp", "other_product"));
    assertFalse(PhotoSuitePrefs.getInstance(activity).isRatedApp());
    assertEquals(View.VISIBLE, removeAds.getVisibility());
  }

  @Test
  public void paidRemoveAdsHidesTheAdsAndIsRestoredOnAFreshInstall() throws Exception {
    // The billing test support now reports the remove-ads product as bought; unpaid resets it.
    BillingTestSupport.setPaid(true);
    // The post-share wall's remove-ads row opens the settings for the purchase.
    EditorActivity launcher = Robolectric.buildActivity(EditorActivity.class).setup().get();
    launcher.openPostShareWall();
    // The wall starts an activity whose extra "korai" carries the intent for the settings screen.
    Intent openIap = shadowOf(launcher).getNextStartedActivity().getParcelableExtra("korai");
    assertEquals(EditorSettingsActivity.class.getName(), openIap.getComponent().getClassName());
    EditorSettingsActivity activity = settingsConnecting(openIap);
    // The progress overlay shows while the store connects and is gone once the looper has run.
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.progress_bar_layout).getVisibility());
    idle();
    assertEquals(View.GONE, activity.findViewById(ViewIds.progress_bar_layout).getVisibility());
    // The inventory's purchase is saved to the flag read through isRatedApp, and the row and
    // banner are hidden.
    assertTrue(PhotoSuitePrefs.getInstance(activity).isRatedApp());
    assertEquals(View.GONE, activity.findViewById(ViewIds.remove_ads_layout).getVisibility());
    assertEquals(View.GONE, banner(activity).getVisibility());
    assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());

    // The next screen shows no banner.
    CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
    // A screen opened later reads the saved flag and hides its own banner.
    assertEquals(View.GONE, banner(credits).getVisibility());

    // A fresh install learns the purchase from the store's inventory.
    app.getSharedPreferences("photosuite", 0).edit().clear().commit();
    clear(PhotoSuitePrefs.class, "instance");
    assertFalse(PhotoSuitePrefs.getInstance(app).isRatedApp());
    EditorSettingsActivity restored = settings(new Intent(app, EditorSettingsActivity.class));
    idle();
    assertTrue(PhotoSuitePrefs.getInstance(app).isRatedApp());
    assertEquals(View.GONE, restored.findViewById(ViewIds.remove_ads_layout).getVisibility());
  }

  @Test
  public void aboutShowsVersionAndSupportTagAndLinksCreditsAndTerms() {
    Intent intent = fromDrawer(ViewIds.menu_about);
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    String build = ((TextView) about.findViewById(ViewIds.build_info)).getText().toString();
    // The text must be "Version 1.0 Built " followed by at least one character.
    assertTrue(build, build.matches("Version 1\\.0 Built .+"));
    // The tag shown is the installation id of this application.
    assertEquals("Support tag: " + InstallationId.getId(about),
        ((TextView) about.findViewById(ViewIds.user_info)).getText().toString());

    about.findViewById(ViewIds.credits).performClick();
    // Each click's intent is read at once, so the queue holds exactly the one just started.
    assertEquals(CreditsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    about.findViewById(ViewIds.terms_privacy).performClick();
    assertEquals(TermsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void creditsShowTheCreditsPage() {
    CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
    WebView webView = (WebView) credits.findViewById(ViewIds.webview);
    // The credits page is loaded as data, not from a URL, so the check uses the last loaded data.
    assertTrue(shadowOf(webView).getLastLoadData().data.contains("<h1>Credits</h1>"));
  }

  /**
   * A handler is registered for one path; every request to it gets the given content type and body
   * through send.
   */
  private void serve(String path, String contentType, byte[] body) {
    server.createContext(path, exchange -> {
      exchange.getResponseHeaders().add("Content-Type", contentType);
      send(exchange, body);
    });
  }

  private String startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @Test
  public void termsLoadTheRemoteConfigPageFromALocalServer() throws Exception {
    String base = startServer();
    serve("/terms.html", "text/html", "<html><body>Terms</body></html>".getBytes(StandardCharsets.UTF_8));
    // The terms screen takes its URL from the remote config, so the config is pointed at the local
    // server.
    setRemoteConfig("terms_and_privacy_url", base + "terms.html");

    TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
    WebView webView = (WebView) terms.findViewById(ViewIds.webview);
    assertEquals(base + "terms.html", shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.VISIBLE, terms.findViewById(ViewIds.loading).getVisibility());
    // Robolectric's WebView does not finish loading by itself, so the test calls the screen's own
    // client to end the load.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, base + "terms.html");
    assertEquals(View.GONE, terms.findViewById(ViewIds.loading).getVisibility());
  }

  /** The seventh tap on the credits' hidden view asks for a command; OK runs it. */
  private static void command(String text) {
    // Each command opens a fresh credits screen, so the tap count starts from zero every time.
    CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
    for (int i = 0; i < 7; i++) {
      credits.findViewById(ViewIds.rd).performClick();
    }
    // The command dialog is a support-library AlertDialog; the latest shown dialog is taken as
    // that dialog.
    android.support.v7.app.AlertDialog quest = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(quest.isShowing());
    ((EditText) find(quest.getWindow().getDecorView(), EditText.class)).setText(text);
    // The positive button is OK, which runs the typed text; the following idle lets posted work
    // and toasts happen.
    quest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  /**
   * Depth-first search that returns the first view of the type in child order, the root included,
   * or null if none matches.
   */
  static View find(View view, Class<?> type) {
    if (type.isInstance(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * The suite's start in a new process, on this test's storage: the singletons of the last start
   * are dropped and the start runs again.
   */
  public static void startSuiteAgain(Application app) throws Exception {
    // The content singletons are reset first, so the new start builds them anew.
    ContentPacksTest.resetSingletons();
    Field started = AppInitializer.class.getDeclaredField("initStarted");
    started.setAccessible(true);
    // A fresh AtomicBoolean is false, so initialize no longer sees a start in progress and runs
    // again.
    started.set(null, new AtomicBoolean());
    AppInitializer.initialize(app);
  }

  /** The suite's start again, with the remote config pointing the packs at the server. */
  private void restartSuite(String base) throws Exception {
    // The registry is saved before the restart replaces it; the after-method restores it.
    programRegistry = ContentRegistry.getInstance();
    startSuiteAgain(app);
    // The override comes after the start, and the config instance is replaced, so the packs URL
    // points at the local server.
    setRemoteConfig("content_packs_base_url", base);
  }

  /** The packs screen of the intent, once its list has loaded. */
  private static ListView packList(Intent intent) throws Exception {
    // setup() starts the list loading; waitFor then polls until the adapter has at least one card.
    DownloadPacksActivity screen = Robolectric.buildActivity(DownloadPacksActivity.class, intent).setup().get();
    ListView list = (ListView) screen.findViewById(R.id.cards_container);
    waitFor(() -> list.getAdapter().getCount() > 0);
    return list;
  }

  private static String cardText(ListView list, int position, int viewId) {
    // getView with a null convertView builds a fresh card each time, so the text reflects the
    // adapter's current state.
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
  }

  @Test
  public void shippedPacksInstallFromTheServerAndUnlockOverTime() throws Exception {
    String base = startServer();
    // ContentPacksTest.czip builds the body served for the shapes pack.
    serve("/shapes.czip", "application/octet-stream", ContentPacksTest.czip(null, "shapes/circle.png"));
    restartSuite(base);

    // The first launch: the post-share wall's link lists the shipped catalog's built-in pack.
    EditorActivity launcher = Robolectric.buildActivity(EditorActivity.class).setup().get();
    launcher.openPostShareWall();
    // The wall's started intent carries the packs screen's intent in the extra "koei".
    ListView list = packList((Intent) shadowOf(launcher).getNextStartedActivity().getParcelableExtra("koei"));
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Shapes", cardText(list, 0, R.id.card_description));
    // Tapping the status view of a fresh card starts the install; the install runs off the main
    // thread, so the test waits for the text.
    list.getAdapter().getView(0, null, list).findViewById(R.id.card_status).performClick();
    waitFor(() -> "INSTALLED".equals(cardText(list, 0, R.id.card_status)));
    assertTrue(new File(app.getExternalFilesDir(null), "shapes/circle.png").isFile());
    // After the install, the item cache lists two sticker items.
    assertEquals(2, ContentItemCache.getInstance(app).getItemsByType(ContentType.STICKER).size());

    // A launch after the due time unlocks the next pack; its notification opens the list, newest first.
    PackPreferences.getInstance(app).setNotifyTimes(new ArrayList<Long>(Arrays.asList(System.currentTimeMillis() - 14 * 86400000L)));
    // The stored notify time lies 14 days in the past (14 × 86,400,000 ms), so this launch finds
    // it due.
    Robolectric.buildActivity(EditorActivity.class).setup();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Hearts", shadowOf(shown).getContentTitle().toString());
    // The notification's pending intent holds the intent for the packs screen, which is opened
    // directly.
    ListView unlocked = packList(shadowOf(shown.contentIntent).getSavedIntent());
    assertEquals(2, unlocked.getAdapter().getCount());
    // The newly unlocked Hearts pack comes first and carries the new tag.
    assertEquals("Hearts", cardText(unlocked, 0, R.id.card_description));
    assertEquals(View.VISIBLE, unlocked.getAdapter().getView(0, null, unlocked).findViewById(R.id.new_tag_image_view).getVisibility());
    CheckBox notify = (CheckBox) unlocked.getRootView().findViewById(R.id.enable_notifications);
    // Unchecking the box writes the setting at once; the next line reads it without waiting.
    notify.setChecked(false);
    assertFalse(PackPreferences.getInstance(app).isShowNotifications());
  }

  @Test
  public void consoleCommandsRun() throws Exception {
    String base = startServer();
    serve("/shapes.czip", "application/octet-stream", ContentPacksTest.czip(null, "shapes.png"));
    restartSuite(base);
    // The registry is read after the restart, so it is the one the commands act on.
    ContentRegistry registry = ContentRegistry.getInstance();

    command("unlock all packs");
    assertTrue(registry.getPackUnlocker().isUnlocked("hearts"));
    assertEquals("Unlocked", ShadowToast.getTextOfLatestToast());

    // The install must succeed first, so the reinstall has a pack to work on.
    assertTrue(registry.getPackInstaller().install(app, "shapes", p -> { }));
    command("reinstall pack \"shapes\"");
    // The reinstall runs in the background, so the test polls for its toast.
    waitFor(() -> "Reinstalled shapes".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(registry.getPackInstaller().isInstalled("shapes"));
    command("reinstall pack \"missing\"");
    assertEquals("Coudn't find pack named missing", ShadowToast.getTextOfLatestToast());

    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(app);
    // The 'h' mark starts absent, is added, and must be absent again after "reset tips".
    assertTrue(prefs.lacksChar('h'));
    prefs.addChar('h');
    assertFalse(prefs.lacksChar('h'));
    command("reset tips");
    assertTrue(prefs.lacksChar('h'));

    command("memory profile");
    Dialog memory = ShadowDialog.getLatestDialog();
    // The memory report is a dialog whose message starts with "Max: ".
    assertTrue(((TextView) memory.findViewById(android.R.id.message)).getText().toString().startsWith("Max: "));

    command("run cleanup");
    // "run cleanup" starts CleanUpService and shows the toast that is checked at the end.
    assertEquals(CleanUpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    // Other text is no command: nothing runs.
    command("what is the airspeed of a swallow");
    // No service is started for the unknown text.
    assertNull(shadowOf(app).getNextStartedService());
    // The latest toast is still the one from "run cleanup", so the unknown text showed none.
    assertEquals("Cleanup requested", ShadowToast.getTextOfLatestToast());
  }
}
