/*
 * Drives photoshoot detection end to end in Robolectric. An in-memory SQLite images table is
 * served under the authority media, and addImage writes small PNGs plus their rows.
 * PhotoshootReceiver starts PhotoshootDetectorService under a wake lock, and the service sends its
 * shoots to a ResultReceiver held in a static field of PhotoshootReceiver. setUp saves the suite's
 * own receiver through reflection and the After method restores it, so a test can install its own.
 * Tests check which photos group into a shoot, the saved last-seen date, the repeating alarm, the
 * log output and the release of the wake lock.
 */
package com.ixneren.common.android.photoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixneren.common.android.DateFormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoshootDetectorServiceTest {

  /** MediaStore's images table, in SQLite, for the authority "media". */
  public static class MediaProvider extends ContentProvider {
    /**
     * Static so that addImage can insert rows straight into the database the provider created.
     */
    static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
      // A null path gives an in-memory database, created anew each time the provider is set up.
      db = SQLiteDatabase.create(null);
      db.execSQL("create table images (_id integer primary key, _data text, bucket_display_name text,"
          + " orientation integer, datetaken integer, longitude real, latitude real)");
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      // The uri is ignored and the images table is always read, with selection, arguments and sort
      // passed through, so the service's query runs directly as SQL here.
      return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // Rows are inserted straight into db by addImage, so the provider's write methods do
      // nothing.
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Two days ago, so photos dated from here lie well before the last hour, which the second test
   * treats differently.
   */
  private final long start = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
  private Bundle result;
  private Field receiverField;
  private Object suiteReceiver;

  @Before
  public void setUp() throws Exception {
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    // Reads the private static resultReceiver so tests can swap it and put it back afterwards.
    receiverField = PhotoshootReceiver.class.getDeclaredField("resultReceiver");
    receiverField.setAccessible(true);
    suiteReceiver = receiverField.get(null);
  }

  /** The suite's start sets its result receiver once per process; a test's own one is put back. */
  @After
  public void restoreSuiteReceiver() throws Exception {
    receiverField.set(null, suiteReceiver);
  }

  private void addImage(File dir, String name, long dateTaken) throws IOException {
    dir.mkdirs();
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // A real 16x12 PNG, so the file on disk decodes as an image.
      Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ContentValues values = new ContentValues();
    values.put("_data", file.getAbsolutePath());
    // The folder's own name, such as Camera, as the bucket name.
    values.put("bucket_display_name", dir.getName());
    values.put("orientation", 0);
    values.put("datetaken", dateTaken);
    values.put("longitude", 0.0);
    values.put("latitude", 0.0);
    MediaProvider.db.insert("images", null, values);
  }

  @Test
  public void aShootOfCameraPhotosIsFoundFromTheReceiver() throws IOException {
    File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    long minute = TimeUnit.MINUTES.toMillis(1);
    // Five photos ten minutes apart, from start to start plus 40 minutes.
    for (int i = 0; i < 5; i++) {
      addImage(camera, "IMG_" + i + ".png", start + i * 10 * minute);
    }
    // A screenshot in the same folder within the shoot's time span; the shoot is still expected to
    // hold five images, so it is left out.
    addImage(camera, "Screenshot_1.png", start + 15 * minute);
    // Two photos a day later are too few for a shoot.
    addImage(camera, "IMG_10.png", start + TimeUnit.DAYS.toMillis(1));
    addImage(camera, "IMG_11.png", start + TimeUnit.DAYS.toMillis(1) + minute);
    // Same time span but outside DCIM/Camera, and also kept out of the shoot.
    addImage(new File(app.getFilesDir(), "elsewhere"), "IMG_20.png", start + 20 * minute);

    PhotoshootReceiver.setResultReceiver(new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        result = resultData;
      }
    });
    // onReceive starts the service and takes a wake lock, and the started intent is then handled
    // on this thread through handleIntent.
    new PhotoshootReceiver().onReceive(app, new Intent());
    Intent started = shadowOf(app).getNextStartedService();
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    Robolectric.buildIntentService(PhotoshootDetectorService.class, started).create().handleIntent();

    // Handling the intent must release the wake lock.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    // The result bundle holds the shoots as a JSON array string under the key krs.
    JsonArray shoots = JsonParser.parseString(result.getString("krs")).getAsJsonArray();
    assertEquals(1, shoots.size());
    JsonObject shoot = shoots.get(0).getAsJsonObject();
    JsonArray images = shoot.getAsJsonArray("imageInfoList");
    assertEquals(5, images.size());
    assertEquals(new File(camera, "IMG_0.png").getAbsolutePath(), images.get(0).getAsJsonObject().get("imagePath").getAsString());
    assertEquals(start, images.get(0).getAsJsonObject().get("dateTaken").getAsLong());
    // The title must begin with the shoot's date as DateFormatUtils formats it, compared without
    // regard to case.
    assertTrue(shoot.get("title").getAsString().toLowerCase().startsWith(DateFormatUtils.formatDatePart(start).toLowerCase()));
    // The last-seen date advances to the newest photo read, the second next-day one, even though
    // it formed no shoot.
    assertEquals(start + TimeUnit.DAYS.toMillis(1) + minute,
        PreferenceManager.getDefaultSharedPreferences(app).getLong("photoshoot_lastSeenImageDateTaken", 0));
  }

  @Test
  public void aShootOfTheLastHourIsLookedAtAgainOnTheNextRun() throws IOException {
    File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    // Four photos from 40 minutes ago to 10 minutes ago.
    long first = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(40);
    for (int i = 0; i < 4; i++) {
      addImage(camera, "IMG_" + i + ".png", first + i * TimeUnit.MINUTES.toMillis(10));
    }

    new PhotoshootReceiver().onReceive(app, new Intent());
    Robolectric.buildIntentService(PhotoshootDetectorService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    // The last-seen date stays before the first of them, so the next run reads these photos again.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("photoshoot_lastSeenImageDateTaken", 0) < first);
  }

  @Test
  public void theSuitesStartSetsAnAlarmThatRunsTheDetectorAndLogsTheShoots() throws Exception {
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // The alarm already exists when the test begins, set when the suite started.
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(PhotoshootReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    // Repeats every four hours with an inexact window.
    assertEquals(TimeUnit.HOURS.toMillis(4), alarm.getIntervalMs());
    assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
    File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    for (int i = 0; i < 4; i++) {
      addImage(camera, "IMG_" + i + ".png", start + i * TimeUnit.MINUTES.toMillis(5));
    }

    // Firing the alarm sends its intent to PhotoshootReceiver, and idling the main looper delivers
    // it.
    shadowOf(alarms).fireAlarm(alarm);
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    Robolectric.buildIntentService(PhotoshootDetectorService.class, started).create().handleIntent();
    // Runs whatever was posted to the main looper before the logs are read.
    shadowOf(Looper.getMainLooper()).idle();
    boolean logged = false;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ixneren")) {
      // Looks for a line that names both the detection and the path of the last photo.
      logged |= item.msg.contains("photoshoots detected") && item.msg.contains(new File(camera, "IMG_3.png").getAbsolutePath());
    }
    assertTrue(logged);
  }

  @Test
  public void photosFromAnyFolderCanBeQueriedAndAStartWithoutReceiverReleasesTheWakeLock() throws IOException {
    addImage(new File(app.getFilesDir(), "elsewhere"), "a.png", start);
    addImage(new File(app.getFilesDir(), "elsewhere"), "b.png", start - TimeUnit.DAYS.toMillis(60));
    // Only rows dated after start - 1 are returned: the photo at start passes and the one 60 days
    // earlier does not, although both are outside the camera folder.
    try (Cursor c = PhotoshootDetectorService.queryImages(app, start - 1, new String[] {MediaStore.Images.ImageColumns.DATA}, false, 10)) {
      assertEquals(1, c.getCount());
    }

    Intent service = new Intent(app, PhotoshootDetectorService.class);
    // Started directly through WakefulBroadcastReceiver rather than PhotoshootReceiver, and the
    // service must still release the wake lock.
    WakefulBroadcastReceiver.startWakefulService(app, service);
    Robolectric.buildIntentService(PhotoshootDetectorService.class, service).create().handleIntent();
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }
}
