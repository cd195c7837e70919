/*
 * Drives the launcher's background work under Robolectric. A power-connected broadcast hands the
 * storage cleanup to CleanUpService. FolderSizeChecker reports a storage folder of 100,000,000
 * bytes or more as an IllegalStateException through Logger. The rate prompt comes on the fourth
 * launch and from the drawer. Before each test, Logger's sink is swapped for one that records
 * errors in a thread-safe list, and the saved sink is put back afterwards. Files are made under
 * the app's external files dir with chosen ages.
 */
package com.ixneren.photosuite.editor;

import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.MessageSink;
import com.ixneren.common.android.RateAppDialogActivity;
import com.ixneren.common.android.bitmapcache.BitmapFiles;
import com.ixneren.photosuite.colors.ViewIds;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The launcher's background work: the storage cleanup, the large-storage report and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SuiteServicesTest {
  private Application app;
  private File files;
  private MessageSink sink;
  /**
   * Reports can come from background threads while waitFor reads the list, so a copy-on-write list
   * is used.
   */
  private final List<Throwable> reported = new CopyOnWriteArrayList<Throwable>();

  @Before
  public void captureReports() {
    app = RuntimeEnvironment.getApplication();
    files = app.getExternalFilesDir(null);
    // The program's sink is saved here and put back by restoreSink.
    sink = Logger.getSink();
    Logger.setSink(new MessageSink() {
      @Override
      public void logError(Throwable t) {
        reported.add(t);
      }

      @Override
      public void logMessage(String message) {
      }

      @Override
      public void logProperty(String key, String value) {
      }
    });
  }

  @After
  public void restoreSink() {
    Logger.setSink(sink);
  }

  /**
   * Makes an empty file with its parent folders and backdates it: an age of 61 minutes sets the
   * modified time 3,660,000 ms in the past.
   */
  private File file(String path, long ageMinutes) throws Exception {
    File file = new File(files, path);
    file.getParentFile().mkdirs();
    file.createNewFile();
    file.setLastModified(System.currentTimeMillis() - ageMinutes * 60 * 1000);
    return file;
  }

  /** A document with its edited image saved and no thumbnail. */
  private String documentWithImage() throws Exception {
    // The document is saved, its edited image is written at the document's edited-image path, and
    // no thumbnail is made.
    String id = EditorFiles.createDocument(app, "/photo.jpg");
    // A 40 × 20 red image; the cleanup's rebuilt thumbnail is later checked for this height of 20.
    Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.RED);
    BitmapFiles.write(EditorFiles.loadDocument(app, id).getEditedImagePath(), image);
    return id;
  }

  @Test
  public void cleanupOnChargingDeletesStaleFilesAndRebuildsAMissingThumbnail() throws Exception {
    String good = documentWithImage();
    // An empty folder in the layouts dir, which the cleanup must remove.
    assertTrue(new File(EditorFiles.getLayoutsDir(app), "nodef").mkdirs());
    // An empty document.json that cannot be loaded; its whole folder must go.
    File broken = file("layouts/broken/document.json", 0);
    // The ages decide the outcome: the 20-minute zip goes and the 5-minute one stays; the
    // 61-minute tmp and camera files go and the 5-minute ones stay; the 61-minute other.jpg stays.
    File oldZip = file("pack.zip", 20);
    File newZip = file("new.zip", 5);
    File oldTmp = file("tmp/undo/stack.bin", 61);
    File newTmp = file("tmp/fresh.bin", 5);
    File oldCamera = file("camera_1.jpg", 61);
    File newCamera = file("camera_2.jpg", 5);
    File oldOther = file("other.jpg", 61);

    // The receiver hands the work to the service, holding a wake lock until it is done.
    app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName()));
    SuiteScreensTest.idle();
    Intent work = shadowOf(app).getNextStartedService();
    assertEquals(CleanUpService.class.getName(), work.getComponent().getClassName());
    // The service is only created; onHandleIntent is then called directly, so its work finishes
    // before the next assertion.
    CleanUpService service = Robolectric.buildService(CleanUpService.class, work).create().get();

    // Without the storage permission nothing is touched.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    service.onHandleIntent(work);
    assertTrue(oldZip.exists());
    assertTrue(new File(EditorFiles.getLayoutsDir(app), "nodef").exists());

    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    service.onHandleIntent(work);
    // Once the permission is granted, the same intent cleans: the empty and broken layouts go, and
    // the missing thumbnail is made.
    assertFalse(new File(EditorFiles.getLayoutsDir(app), "nodef").exists());
    assertFalse("can't be loaded", broken.getParentFile().exists());
    assertTrue(EditorFiles.hasThumbnail(app, good));
    assertEquals(20, BitmapFactory.decodeFile(EditorFiles.getThumbnailPath(app, good)).getHeight());
    assertFalse(oldZip.exists());
    assertTrue(newZip.exists());
    assertFalse(oldTmp.exists());
    // The emptied tmp/undo folder is removed along with its stale file.
    assertFalse(oldTmp.getParentFile().exists());
    assertTrue(newTmp.exists());
    assertFalse(oldCamera.exists());
    assertTrue(newCamera.exists());
    assertTrue(oldOther.exists());
  }

  /** The storage report among what the program reported, or null. */
  private Throwable storageReport() {
    for (Throwable t : reported) {
      // Only an IllegalStateException whose message starts with the files dir path and ": "
      // counts; String.valueOf keeps a null message from throwing.
      if (t instanceof IllegalStateException && String.valueOf(t.getMessage()).startsWith(files.getPath() + ": ")) {
        return t;
      }
    }
    return null;
  }

  @Test
  public void launcherReportsStorageOfAHundredMegabytes() throws Exception {
    try (RandomAccessFile big = new RandomAccessFile(new File(files, "big.bin"), "rw")) {
      // setLength makes a 99,999,999-byte file without writing the bytes.
      big.setLength(99999999L);
    }
    // The check is run directly on this thread with the folder alone, and it must report nothing.
    new FolderSizeChecker(null, files, null).run();
    assertNull("below the limit", storageReport());

    try (RandomAccessFile big = new RandomAccessFile(new File(files, "big.bin"), "rw")) {
      // At 100,000,000 bytes the report appears: 100,000,000 / 1,048,576 ≈ 95.37, shown as "95
      // MB".
      big.setLength(100000000L);
    }
    // Starting the launcher runs the check in the background, so the test polls for the report.
    Robolectric.buildActivity(EditorActivity.class).setup();
    waitFor(() -> storageReport() != null);
    String report = storageReport().getMessage();
    assertTrue(report, report.startsWith(files.getPath() + ": 95 MB\n"));
    // The report lists the big file on its own line with its size.
    assertTrue(report, report.contains(new File(files, "big.bin").getPath() + ": 95 MB\n"));
  }

  /**
   * Returns the intent the launcher started during setup, or null if it started none.
   */
  private Intent launch() {
    Activity launcher = Robolectric.buildActivity(EditorActivity.class).setup().get();
    return shadowOf(launcher).getNextStartedActivity();
  }

  @Test
  public void ratePromptComesOnTheFourthLaunchAndFromTheDrawer() {
    // The Play services package is installed with the shadow package manager before any launch.
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    shadowOf(app.getPackageManager()).installPackage(gms);
    // The first three launches start nothing; only the fourth starts the rate dialog.
    assertNull(launch());
    assertNull(launch());
    assertNull(launch());
    assertEquals(RateAppDialogActivity.class.getName(), launch().getComponent().getClassName());

    Activity launcher = Robolectric.buildActivity(EditorActivity.class).setup().get();
    // The launch's own started intents are cleared, so the next one read comes from the drawer
    // item.
    shadowOf(launcher).clearNextStartedActivities();
    ((NavigationView) launcher.findViewById(ViewIds.navigation_view)).getMenu().performIdentifierAction(ViewIds.menu_rate, 0);
    Intent rate = shadowOf(launcher).getNextStartedActivity();
    assertEquals(RateAppDialogActivity.class.getName(), rate.getComponent().getClassName());
    assertFalse(rate.getBooleanExtra("a", true));
    Activity dialog = Robolectric.buildActivity(RateAppDialogActivity.class, rate).setup().get();
    assertEquals("If you enjoy this app, please take a moment to rate it.",
        ((TextView) dialog.findViewById(ViewIds.message_text)).getText().toString());
  }
}
