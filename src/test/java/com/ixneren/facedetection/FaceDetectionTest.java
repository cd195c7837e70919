/*
 * Tests face detection on a bitmap, the saved face database, and the service that builds that
 * database, with Android's native face detector replaced by a Robolectric shadow that reports one
 * face for any bitmap. Before each test the FaceDatabase singleton is set to null by reflection
 * and initialized again for the current application. Calling freshDatabase in the middle of a test
 * acts as a restart, so the next load must come from the saved file. The build test registers a
 * content provider that returns two MediaStore rows.
 */
package com.ixneren.facedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Face detection on a bitmap, the face database and its background build. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceDetectionTest.ShadowMediaFaceDetector.class)
public class FaceDetectionTest {

  /** Android's detector is native code; here it finds one face between (45,40) and (55,40). */
  @Implements(android.media.FaceDetector.class)
  public static class ShadowMediaFaceDetector {
    /**
     * The real detector this shadow stands in for; Face is an inner class, so its constructor
     * needs this object as the outer instance.
     */
    @RealObject android.media.FaceDetector real;

    /**
     * An empty body replaces the real constructor, so nothing native is set up; width, height and
     * maxFaces are ignored.
     */
    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, android.media.FaceDetector.Face[] faces) throws Exception {
      // Face has no public constructor, so one is created by reflection and its private fields are
      // filled: midpoint (50,40) and eye distance 10.
      Constructor<android.media.FaceDetector.Face> constructor =
          android.media.FaceDetector.Face.class.getDeclaredConstructor(android.media.FaceDetector.class);
      constructor.setAccessible(true);
      android.media.FaceDetector.Face face = constructor.newInstance(real);
      set(face, "mMidPointX", 50f);
      set(face, "mMidPointY", 40f);
      set(face, "mEyesDist", 10f);
      // Only the first slot is filled, and 1 is returned whatever the array's length or the
      // bitmap's content.
      faces[0] = face;
      return 1;
    }

    private static void set(Object face, String name, float value) throws Exception {
      // The lookup works because these fields are declared on Face itself; getDeclaredField does
      // not search superclasses.
      Field field = face.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.setFloat(face, value);
    }
  }

  /** A MediaStore with two images and no thumbnails. */
  public static class FakeMediaStore extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Rows must follow the caller's projection order: id, path, bucket, orientation;
      // MatrixCursor rejects a row whose length differs from its column count.
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {1L, "/sdcard/a.jpg", "Camera", 0});
      cursor.addRow(new Object[] {2L, "/sdcard/b.jpg", "Camera", 90});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  Application app;

  @Before
  public void freshDatabase() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // FaceDatabase keeps a static instance; clearing it and calling initialize gives each test a
    // database bound to the current application.
    Field instance = FaceDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    FaceDatabase.initialize(app);
  }

  @Test
  public void detectsFaceRectsOnABitmap() {
    FaceRectsDetector detector = FaceRectsDetectorHolder.getDetector(app);
    assertTrue(detector.isOperational(FaceDetectionMode.FACE_RECTS_ONLY));
    Bitmap bitmap = Bitmap.createBitmap(101, 80, Bitmap.Config.ARGB_8888);

    // Eye distance 10 about midpoint (50,40) gives the expected box: left 50 - 10 = 40, right 50 +
    // 10 = 60, top 40 - 10 = 30, bottom 40 + 10 = 50.
    List<ImageAreaOfInterest2> faces = detector.detectFaces(bitmap, 5, FaceDetectionMode.FACE_RECTS_ONLY);
    assertEquals(1, faces.size());
    ImageAreaOfInterest2 face = faces.get(0);
    assertEquals(40f, face.getLeft(), 0f);
    assertEquals(30f, face.getTop(), 0f);
    assertEquals(60f, face.getRight(), 0f);
    assertEquals(50f, face.getBottom(), 0f);
    // With 0 as the second argument the list is empty, even though the shadow still reports a
    // face.
    assertTrue(detector.detectFaces(bitmap, 0, FaceDetectionMode.FACE_RECTS_ONLY).isEmpty());
  }

  @Test
  public void databaseSavesAndLoadsAndRebuildsAnUnreadableFile() throws Exception {
    FaceDatabase db = FaceDatabase.getInstance2();
    // needsBuild is true for a database that has never been saved.
    assertTrue(db.needsBuild());
    db.putAreas("/sdcard/a.jpg", Collections.singletonList(new ImageAreaOfInterest(0f, 0f, 1f, 1f)));
    db.putAreas("/sdcard/b.jpg", new ArrayList<ImageAreaOfInterest>());
    db.save();

    freshDatabase();
    FaceDatabase loaded = FaceDatabase.getInstance2();
    loaded.loadOrRebuild(app);
    assertTrue(loaded.isLoaded());
    // lookup answers in three ways: true for a path saved with areas, false for one saved with an
    // empty list, and null for a path never saved.
    assertTrue(loaded.lookup("/sdcard/a.jpg"));
    assertFalse(loaded.lookup("/sdcard/b.jpg"));
    assertNull(loaded.lookup("/sdcard/c.jpg"));

    File file = new File(app.getExternalFilesDir(null), FaceDbType.DETECT_FACE_EXISTENCE.getFileName());
    // The saved file is overwritten with text that isn't a map, so the next load cannot read it.
    FileUtils.writeFile(file.getAbsolutePath(), "not a map");
    freshDatabase();
    // With write permission granted, loadOrRebuild deletes the unreadable file and starts
    // CreateFaceDbService to build it again.
    shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    FaceDatabase.getInstance2().loadOrRebuild(app);
    assertFalse("an unreadable file is deleted", file.exists());
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(CreateFaceDbService.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void buildServiceScansTheMediaStoreAndSavesTheDatabase() {
    // The provider is registered under the "media" authority, the one MediaStore URIs use.
    Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
    CreateFaceDbService service = Robolectric.buildService(CreateFaceDbService.class).create().get();

    // onHandleIntent is called directly on the test thread, so the scan and save have finished
    // before the asserts run.
    service.onHandleIntent(new Intent(app, CreateFaceDbService.class));
    FaceDatabase db = FaceDatabase.getInstance2();
    assertTrue(db.existsOnDisk());
    assertFalse(db.needsBuild());
    // The file named "cdbf" in the external files folder must not be left behind once the build
    // finishes.
    assertFalse("the in-progress marker is gone", new File(app.getExternalFilesDir(null), "cdbf").exists());
  }
}
