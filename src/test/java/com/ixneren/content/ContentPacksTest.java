/*
 * Drives the content-pack code against a catalog written to disk before each test: loading,
 * unlocking by date and one by one with the result kept across a restart, the index of installed
 * items, installing .czip archives from a local HTTP server, and the unlock notification. Before
 * each test the cached static singletons are set to null by reflection, so they are built again
 * for the current Robolectric application's folders. The catalog JSON is then written with today's
 * day of year, together with a version file. The swap helper both clears and restores static
 * fields; the install test uses it to give the remote config a fresh instance that points at its
 * server and to put the old one back afterwards.
 */
package com.ixneren.content;

import static com.ixneren.TestUtil.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.common.android.media.model.Frame;
import com.ixneren.content.catalog.CatalogFiles;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.catalog.ContentType;
import com.ixneren.content.packs.ContentItemCache;
import com.ixneren.content.packs.ContentPackUnlocker;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.content.packs.PackInstaller;
import com.ixneren.content.packs.PackPreferences;
import com.ixneren.content.packs.PackUnlockNotifier;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Content packs: the catalog, unlocking over time, installing a .czip from a local server and the
 * index of installed items.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPacksTest {
  /**
   * The two %d slots take the day of year for "dated" and "future"; "debug_x" is listed both as a
   * pack and among the built-in unlocked ids, yet the catalog test expects it in neither list, and
   * "pre" carries one frame whose posInfo holds eight numbers.
   */
  static final String CATALOG = "{\"contentPacks\":["
      + "{\"id\":\"builtin\",\"description\":\"Built in\",\"items\":[{\"id\":\"s1\",\"type\":\"stickers\","
      + "\"assetUri\":{\"uri\":\"external://s1.png\"}}]},"
      + "{\"id\":\"dated\",\"description\":\"Dated\",\"unlockDayOfYear\":%d,\"unlockPeriodDuration\":3},"
      + "{\"id\":\"plain\",\"description\":\"Plain\",\"tag\":\"stickers\"},"
      + "{\"id\":\"future\",\"description\":\"Future\",\"unlockDayOfYear\":%d,\"unlockPeriodDuration\":3},"
      + "{\"id\":\"pre\",\"isPreInstalled\":true,\"items\":[{\"id\":\"f1\",\"type\":\"frames\","
      + "\"assetUri\":{\"uri\":\"drawable://ic_remove\"},\"attributes\":{\"iconUri\":\"drawable://ic_remove\","
      + "\"posInfo\":\"[0,0,1,1,0,1,0,1]\"}}]},"
      + "{\"id\":\"debug_x\"}],"
      + "\"builtInUnlockedPackIds\":[\"builtin\",\"debug_x\"]}";

  Application app;

  /**
   * Sets a static field to null by reflection, discarding whatever an earlier test left in it.
   */
  static void clear(Class<?> type, String field) throws Exception {
    swap(type, field, null);
  }

  /**
   * Replaces a private static field and returns its old value, so a test can put it back in a
   * finally block; getDeclaredField only finds fields declared on the given class itself, not
   * inherited ones.
   */
  static Object swap(Class<?> type, String field, Object value) throws Exception {
    Field f = type.getDeclaredField(field);
    f.setAccessible(true);
    Object old = f.get(null);
    f.set(null, value);
    return old;
  }

  /** The registry's singletons cached the last test's folders; each test starts afresh. */
  public static void resetSingletons() throws Exception {
    // Each field is named as it stands in its class; a rename there makes getDeclaredField throw
    // NoSuchFieldException here and fails every test in this class at setup.
    clear(CatalogManager.class, "instance");
    clear(CatalogFiles.class, "baseDirCache");
    clear(ContentItemCache.class, "instance");
    clear(PackPreferences.class, "instance");
  }

  @Before
  public void writeCatalog() throws Exception {
    app = RuntimeEnvironment.getApplication();
    resetSingletons();
    // Calendar's DAY_OF_YEAR runs 1 to 366; it becomes the "dated" pack's unlockDayOfYear, so that
    // pack's window, of length 3, contains today.
    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    // The catalog folder is created first so both files have somewhere to go.
    new File(CatalogFiles.getCatalogDirPath(app)).mkdirs();
    FileUtils.writeFile(CatalogFiles.getCatalogJsonPath(app),
        String.format(CATALOG, today, (today + 100) % 365 + 1));
    FileUtils.writeFile(CatalogFiles.getVersionFilePath(app), "3");
  }

  /**
   * Collects the pack ids in list order, so one string such as "[builtin, dated]" can be compared.
   */
  static List<String> ids(List<ContentPack> packs) {
    List<String> ids = new ArrayList<String>();
    for (ContentPack pack : packs) {
      ids.add(pack.getId());
    }
    return ids;
  }

  @Test
  public void catalogLoadsWithoutDebugPacks() {
    // Catalog order is kept and "debug_x" is left out of both lists, even though the JSON names it
    // in both.
    assertEquals("[builtin, dated, plain, future, pre]",
        ids(CatalogManager.getInstance(app).getCatalog().getAllContentPacks()).toString());
    assertEquals("[builtin]", CatalogManager.getInstance(app).getCatalog().getBuiltInUnlockedPackIds().toString());
    // getDescription takes a context; for "plain" it returns the catalog's description text as
    // written.
    assertEquals("Plain", CatalogManager.getInstance(app).getCatalog().getPackById("plain").getDescription(app));
  }

  @Test
  public void packsUnlockOverTimeAndStayUnlocked() throws Exception {
    // initialize takes the remote-config key whose value is the packs base URL; the install test
    // sets that same key.
    ContentPackUnlocker unlocker = ContentRegistry.initialize(app, "content_packs_base_url").getPackUnlocker();
    assertTrue(unlocker.isUnlocked("builtin"));
    assertTrue("in its date window", unlocker.isUnlocked("dated"));
    assertFalse(unlocker.isUnlocked("plain"));

    // Of the locked packs only "plain" may be unlocked now: "dated" is already open, "future" is
    // outside its window and "pre" is pre-installed, so the second call returns null.
    assertEquals("plain", unlocker.unlockNextPack().getId());
    assertNull("the future pack waits for its date, the pre-installed one needs no unlock",
        unlocker.unlockNextPack());
    // The unlock happened moments earlier in this test, so it falls inside the 60000 window.
    assertTrue(unlocker.wasUnlockedWithin("plain", 60000));

    // Dropping the singletons and initializing again makes the unlocker read its state back from
    // storage, proving the unlock was saved.
    resetSingletons();
    unlocker = ContentRegistry.initialize(app, "content_packs_base_url").getPackUnlocker();
    assertTrue("read back from the preferences", unlocker.isUnlocked("plain"));
    assertFalse(unlocker.isUnlocked("future"));
  }

  @Test
  public void itemCacheIndexesPreInstalledPacksAndFrames() {
    ContentRegistry registry = ContentRegistry.initialize(app, "content_packs_base_url");
    ContentItemCache cache = ContentItemCache.getInstance(app);
    // A pack marked isPreInstalled counts as installed with no download.
    assertTrue(registry.getPackInstaller().isInstalled("pre"));
    // The catalog's one sticker belongs to "builtin", which is not pre-installed, and the sticker
    // list is expected to be empty.
    assertTrue(cache.getItemsByType(ContentType.STICKER).isEmpty());

    List<Frame> frames = cache.getFrames();
    // "no_frame" comes first, ahead of the catalog's frames; after "pre" is unloaded it is the
    // only frame left.
    assertEquals("no_frame", frames.get(0).getId());
    Frame frame = ContentItemCache.findFrameById(frames, "f1");
    // Index 2 reads the third number of f1's posInfo "[0,0,1,1,...]", which is 1.
    assertEquals(1f, frame.getPositioningInfo(2), 0f);

    // Unloading "pre" removes its frame from the cache and also its installed mark.
    cache.unloadPack(app, CatalogManager.getInstance(app).getCatalog().getPackById("pre"));
    assertEquals(1, cache.getFrames().size());
    assertFalse(registry.getPackInstaller().isInstalled("pre"));
  }

  @Test
  public void itemCacheUnloadsAPackAfterThePackItsItemsLinkTo() throws Exception {
    // A second catalog in which a's only sticker links to pack "b"; both packs are pre-installed.
    FileUtils.writeFile(CatalogFiles.getCatalogJsonPath(app), "{\"contentPacks\":["
        + "{\"id\":\"a\",\"isPreInstalled\":true,\"items\":[{\"id\":\"s1\",\"type\":\"stickers\","
        + "\"assetUri\":{\"uri\":\"external://s1.png\"},\"linkedPacks\":[\"b\"]}]},"
        + "{\"id\":\"b\",\"isPreInstalled\":true,\"items\":[]}]}");
    ContentRegistry.initialize(app, "content_packs_base_url");
    ContentItemCache cache = ContentItemCache.getInstance(app);
    assertEquals(1, cache.getItemsByType(ContentType.STICKER).size());

    // "b" is unloaded first, while a's item still links to it; unloading "a" afterwards must still
    // leave no stickers.
    cache.unloadPack(app, CatalogManager.getInstance(app).getCatalog().getPackById("b"));
    cache.unloadPack(app, CatalogManager.getInstance(app).getCatalog().getPackById("a"));
    assertTrue(cache.getItemsByType(ContentType.STICKER).isEmpty());
  }

  /**
   * Builds a .czip as served here: a US-ASCII header followed by a zip holding one entry of three
   * bytes. With a null header, the header is FileUtils.computeHash of the zip bytes, so it matches
   * the payload; any other header is written as given.
   */
  public static byte[] czip(String header, String entry) throws Exception {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      out.putNextEntry(new ZipEntry(entry));
      out.write(new byte[] {7, 7, 7});
    }
    byte[] payload = zip.toByteArray();
    if (header == null) {
      header = FileUtils.computeHash(new ByteArrayInputStream(payload));
    }
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    file.write(header.getBytes(StandardCharsets.US_ASCII));
    file.write(payload);
    return file.toByteArray();
  }

  @Test
  public void packInstallsFromLocalServerWhenItsChecksumHolds() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    final byte[] good = czip(null, "builtin/s1.png");
    // A fixed header in place of the computed one, with an entry under "plain/"; the test expects
    // this archive to be refused.
    final byte[] bad = czip("00000000000000000000000000000000", "plain/p.png");
    server.createContext("/packs/", exchange -> {
      // Requests ending in builtin.czip get the good archive; every other path gets the bad one.
      byte[] body = exchange.getRequestURI().getPath().endsWith("builtin.czip") ? good : bad;
      send(exchange, body);
    });
    server.start();
    // A new process's remote config points the packs at the server; the program's is put back after.
    Object programConfig = swap(RemoteConfigManager.class, "instance", null);
    // FirebaseRemoteConfig's cached instance is cleared as well; both old values are restored in
    // the finally block.
    Object programFirebase = swap(FirebaseRemoteConfig.class, "instance", null);
    // The defaults are passed as a key followed by its value; the URL ends in /packs/ so that
    // requests reach the server's "/packs/" context.
    RemoteConfigManager.getInstance().setDefaults(new String[] {
        "content_packs_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/packs/"});
    try {
      PackInstaller installer = ContentRegistry.initialize(app, "content_packs_base_url").getPackInstaller();
      final List<Integer> progress = new ArrayList<Integer>();
      // Installing the good archive returns true, and the progress callback must be called at
      // least once.
      assertTrue(installer.install(app, "builtin", p -> progress.add(p)));
      assertTrue(installer.isInstalled("builtin"));
      // The zip entry "builtin/s1.png" is unpacked under the app's external files folder.
      assertTrue(new File(app.getExternalFilesDir(null), "builtin/s1.png").isFile());
      assertFalse(progress.isEmpty());
      // The installed pack's sticker is indexed at once, with no reload.
      assertEquals("s1", ContentItemCache.getInstance(app).getItemsByType(ContentType.STICKER).get(0).getId());

      // The bad archive is refused: install returns false, the pack is not marked installed and no
      // "plain" folder is left behind.
      assertFalse(installer.install(app, "plain", p -> { }));
      assertFalse(installer.isInstalled("plain"));
      assertFalse(new File(app.getExternalFilesDir(null), "plain").exists());
    } finally {
      // The server is stopped first; the two swaps then put back the instances that were there
      // before the test.
      server.stop(0);
      swap(RemoteConfigManager.class, "instance", programConfig);
      swap(FirebaseRemoteConfig.class, "instance", programFirebase);
    }
  }

  @Test
  public void notifierUnlocksTheNextPackAndShowsIt() {
    ContentPackUnlocker unlocker = ContentRegistry.initialize(app, "content_packs_base_url").getPackUnlocker();
    // The notifier gets the int array {1}, the same unlocker the assertions check, and null.
    PackUnlockNotifier notifier = new PackUnlockNotifier(new int[] {1}, unlocker, null);
    // With false as its last argument, the first call posts nothing; the assert message puts this
    // down to the last notify time being now.
    notifier.notifyIfDue(app, android.R.drawable.ic_dialog_info, false);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertTrue("not due yet: the last notify time is now", shadowOf(nm).getAllNotifications().isEmpty());

    // With true, a notification is posted whose title is the description of the pack it unlocked,
    // and "plain" is unlocked afterwards.
    notifier.notifyIfDue(app, android.R.drawable.ic_dialog_info, true);
    Notification shown = shadowOf(nm).getAllNotifications().get(0);
    assertEquals("Plain", shadowOf(shown).getContentTitle().toString());
    assertTrue(unlocker.isUnlocked("plain"));
  }
}
