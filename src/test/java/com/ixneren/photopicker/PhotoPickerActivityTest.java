/*
 * Runs PhotoPickerActivity end to end under Robolectric with native graphics. Its surroundings are
 * a MediaStore backed by an in-memory SQLite table, a local HTTP server that answers with whatever
 * bytes a test puts in the served map and records every request, and real JPEG files in the app's
 * external pictures folder. Tests build the launch intent with PhotoPickerIntentBuilder, or by
 * tapping the suite editor's new-photo button. They then drive tabs, taps, menus and activity
 * results, and read the picked paths back from the result intent. Background loads are awaited
 * with waitFor, and posted main-thread work is run by idling the main looper.
 */
package com.ixneren.photopicker;

import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.SectionedImageGridView;
import com.ixneren.common.android.encryptedprefs.EncryptedPreferences;
import com.ixneren.common.android.encryptedprefs.ObfuscatedPreferences;
import com.ixneren.common.android.instagram.InstagramClient;
import com.ixneren.common.android.instagram.InstagramCredentials;
import com.ixneren.common.android.net.ImageSearchController;
import com.ixneren.facedetection.FaceDatabase;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.EditorActivity;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Each test gets a new server on a free port and a new images table in setUp; both are closed in
 * tearDown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerActivityTest {

  /** The MediaStore's images table, in SQLite, so the picker's own selection and order apply. */
  public static class MediaStoreProvider extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance itself; setUp assigns a fresh
     * in-memory database before registering it.
     */
    static SQLiteDatabase db;

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The caller's projection, selection, arguments and sort order go straight to SQLite, so the
      // picker's own query decides which rows come back and in what order; no grouping or having
      // clause is used.
      return db.query("images", projection, selection, args, null, null, order);
    }
    @Override public AssetFileDescriptor openTypedAssetFile(Uri uri, String mime, Bundle opts, CancellationSignal signal)
        throws FileNotFoundException {
      // Looks up the _data path for the id in the URI's last segment and opens that file
      // read-only; a length of -1 covers the whole file.
      File file;
      try (Cursor c = db.rawQuery("select _data from images where _id=?", new String[] {uri.getLastPathSegment()})) {
        c.moveToFirst();
        file = new File(c.getString(0));
      }
      return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, -1);
    }
    /** A scanned file keeps its file URI. */
    @Override public Bundle call(String method, String arg, Bundle extras) {
      Bundle out = new Bundle();
      // The arg string is taken as a file path and returned under Intent.EXTRA_STREAM as a file
      // URI.
      out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return out;
    }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  Application app;
  File pictures;
  HttpServer server;
  String serverUrl;
  /**
   * Response bodies keyed by request path, filled in by each test before the picker fetches them;
   * a path with no entry is answered with 404.
   */
  final Map<String, byte[]> served = new HashMap<>();
  /**
   * Each request's path and query, in order of arrival; the server thread adds to it under the
   * list's own lock.
   */
  final List<String> requests = new ArrayList<>();

  @Before
  public void setUp() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      synchronized (requests) {
        requests.add(exchange.getRequestURI().toString());
      }
      byte[] body = served.get(path);
      // A length of -1 sends the 404 with no body; a 200 carries the exact body length.
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null) {
        exchange.getResponseBody().write(body);
      }
      exchange.close();
    });
    server.start();
    // No trailing slash, so the paths appended to it begin with "/".
    serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    app = RuntimeEnvironment.getApplication();
    // External storage is reported as mounted for the code under test.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The native graphics' buffer classes are first looked up on the test thread: a loader thread
    // the picker interrupts (a cancelled image load) can't look them up.
    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    pictures = app.getExternalFilesDir("pictures");
    // create(null) opens an in-memory database; the table holds the columns that addToMediaStore
    // fills.
    MediaStoreProvider.db = SQLiteDatabase.create(null);
    MediaStoreProvider.db.execSQL("create table images (_id integer primary key, _data text, "
        + "bucket_display_name text, orientation integer, date_added integer)");
    // Registered under "media", the authority MediaStore URIs use.
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
  }

  @After
  public void tearDown() {
    server.stop(0);
    MediaStoreProvider.db.close();
  }

  /**
   * Writes a 64x48 JPEG of one colour into the pictures folder; the zoom test later expects that
   * width of 64.
   */
  File photo(String name, int color) throws IOException {
    File file = new File(pictures, name);
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  File addToMediaStore(long id, String bucket, String name, int orientation, long dateAdded) throws IOException {
    // 0xff000000 | id * 0x303030 gives each id its own opaque grey: id 1 is 0xff303030, id 2 is
    // 0xff606060, id 4 is 0xffc0c0c0.
    File file = photo(name, 0xff000000 | (int) (id * 0x303030));
    ContentValues row = new ContentValues();
    row.put("_id", id);
    row.put("_data", file.getPath());
    row.put("bucket_display_name", bucket);
    row.put("orientation", orientation);
    row.put("date_added", dateAdded);
    MediaStoreProvider.db.insert("images", null, row);
    return file;
  }

  /** The builder as the editor uses it, without the faces tab unless a test asks for it. */
  PhotoPickerIntentBuilder builder() {
    PhotoPickerIntentBuilder builder = new PhotoPickerIntentBuilder(app);
    builder.setFaceDetectionEnabled(false);
    return builder;
  }

  /**
   * Encodes a 40x30 solid JPEG in memory, both for the server to send and for the camera result.
   */
  static byte[] jpeg(int color) {
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  PhotoPickerActivity start(PhotoPickerIntentBuilder builder) {
    return start(builder.getIntent());
  }

  /** The picker as the suite's launcher opens it from its new-photo button. */
  PhotoPickerActivity startFromTheSuitesNewPhotoButton() {
    // The editor is built from the app's own launch intent, as the launcher starts it.
    EditorActivity suite = Robolectric.buildActivity(EditorActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup fabs = (ViewGroup) suite.findViewById(ViewIds.fab_container);
    // The last child of the fab container is taken to be the new-photo button.
    fabs.getChildAt(fabs.getChildCount() - 1).performClick();
    // The intent the editor started for a result becomes the picker's launch intent, so the picker
    // gets exactly the extras the suite sets.
    return start(shadowOf(suite).getNextStartedActivityForResult().intent);
  }

  PhotoPickerActivity start(Intent intent) {
    // setup runs the activity through create, start, resume and visible; idling the main looper
    // then runs the work it posted.
    ActivityController<PhotoPickerActivity> controller =
        Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // The picker must not finish at once, which would show it refused the intent.
    assertFalse(controller.get().isFinishing());
    return controller.get();
  }

  /** The grid's tiles in layout order: the views tagged with the image they show. */
  static List<View> tiles(View root) {
    // Depth-first walk in which a tagged view comes before its descendants, so tiles come out in
    // layout order.
    List<View> found = new ArrayList<>();
    if (root.getTag() instanceof PickedImage) {
      found.add(root);
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        found.addAll(tiles(group.getChildAt(i)));
      }
    }
    return found;
  }

  static List<String> titles(PhotoPickerActivity activity) {
    List<String> titles = new ArrayList<>();
    // Titles in tab order, which is also the pager's page order.
    for (PickerTab tab : activity.tabs) {
      titles.add(tab.title);
    }
    return titles;
  }

  /** Taps a loaded grid tile, as the user does, and lets the picker's 120 ms delay pass. */
  static void tap(View tile) throws Exception {
    ImageView image = (ImageView) tile.findViewById(R.id.image);
    // Waits until the tile's image holds a BitmapDrawable, meaning its thumbnail has loaded,
    // before clicking.
    waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    tile.performClick();
    // 200 ms of looper time moves past the picker's 120 ms delay.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
  }

  static ArrayList<String> pickedPaths(PhotoPickerActivity activity) throws Exception {
    // The result is set when the picker finishes; the paths come back under "images" in the order
    // they were picked.
    waitFor(() -> activity.isFinishing());
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    return shadow.getResultIntent().getStringArrayListExtra("images");
  }

  @Test
  public void opensWithTheRequestedTabsAndCancelReturnsNothing() {
    // Not from builder(), so face detection keeps its default and a Faces tab is listed.
    PhotoPickerIntentBuilder builder = new PhotoPickerIntentBuilder(app);
    builder.setInitialQuery("Pick a face");
    builder.setCustomId("cats");
    builder.setCustomTitle("Cats");
    builder.setCustomBaseUrl(serverUrl);
    builder.setAutoSelectAll();
    // Credentials are given, but the expected titles hold no Instagram tab.
    builder.setInstagramCredentials(credentials());
    builder.setSource(PhotoSource.SEARCH);

    PhotoPickerActivity activity = start(builder);
    assertEquals(Arrays.asList("Gallery", "Faces", "Cats", "Search", "Facebook"), titles(activity));
    // Page 3 is the Search tab, the one passed to setSource.
    assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    // The initial query is shown as the toolbar's title.
    assertEquals("Pick a face", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    // The strip of selected images shows here; the single-selection test expects it to be gone.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.photopicker_selected_images_wrapper).getVisibility());

    activity.findViewById(R.id.photopicker_cancel_bottom).performClick();
    assertTrue(activity.isFinishing());
    // Cancel finishes the picker with RESULT_CANCELED.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  InstagramCredentials credentials() {
    // Fixed client values for the builder's Instagram option.
    return new InstagramCredentials() {
      @Override public String getClientId() { return "cid"; }
      @Override public String getClientSecret() { return "secret"; }
      @Override public String getRedirectUrl() { return "http://app.test/redirect"; }
    };
  }

  @Test
  public void galleryTabListsTheMediaStoreGroupedByFolderCameraFirst() throws Exception {
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
    // The arguments are id, bucket, file name, orientation and date_added.
    File older = addToMediaStore(1, "Camera", "c1.jpg", 0, 100);
    File newer = addToMediaStore(2, "Camera", "c2.jpg", 90, 200);
    File trip = addToMediaStore(3, "Trip", "t1.jpg", 0, 300);
    File art = addToMediaStore(4, "Art", "a1.jpg", 0, 50);

    PhotoPickerActivity activity = start(builder());
    assertEquals(Arrays.asList("Gallery", "Facebook"), titles(activity));
    PhotoPickerBaseFragment gallery = activity.tabs.get(0).fragment;
    waitFor(() -> gallery.getPhotos().size() == 4);
    List<String> urls = new ArrayList<>();
    for (PickedImage p : gallery.getPhotos()) {
      urls.add(p.getUrl());
    }
    // Within Camera the newest comes first (c2 at 200, then c1 at 100), then Art, then Trip, even
    // though Trip's photo is the newest of all; so folders are not ordered by date.
    assertEquals(Arrays.asList(newer.getPath(), older.getPath(), art.getPath(), trip.getPath()), urls);
    SectionedImageGridView grid = gallery.gridView;
    assertEquals(Arrays.asList("Camera", "Art", "Trip"), grid.getSectionNames());

    waitFor(() -> tiles(grid).size() >= 2);
    View tile = tiles(grid).get(0);
    // The first tile is tagged with the first photo in the gallery's list.
    assertEquals(gallery.getPhotos().get(0), tile.getTag());
    GridImageView image = (GridImageView) tile.findViewById(R.id.image);
    waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    // The rotation read back is c2's orientation column value of 90.
    assertEquals(90, ((PickedImage) tile.getTag()).getRotation());
  }

  @Test
  public void galleryTabHidesItsProgressWhenStorageCantBeRead() throws Exception {
    // No READ_EXTERNAL_STORAGE is granted, so the gallery cannot query the store; its progress
    // view must still end up GONE.
    PhotoPickerActivity activity = start(builder());
    View progress = activity.tabs.get(0).fragment.getView().findViewById(R.id.progress);
    waitFor(() -> progress.getVisibility() == View.GONE);
  }

  @Test
  public void facesTabListsOnlyTheImagesTheFaceDatabaseKnowsFacesIn() throws Exception {
    Field instance = FaceDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // The program's start did this once per process, for the first test's folder.
    FaceDatabase.initialize(app);
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
    File face = addToMediaStore(1, "Camera", "face.jpg", 0, 100);
    File wall = addToMediaStore(2, "Camera", "wall.jpg", 0, 200);
    // face.jpg is saved with one area and wall.jpg with an empty list; only the first should reach
    // the Faces tab.
    FaceDatabase.getInstance2().putAreas(face.getPath(), Arrays.asList(new ImageAreaOfInterest(0.2f, 0.2f, 0.6f, 0.7f)));
    FaceDatabase.getInstance2().putAreas(wall.getPath(), new ArrayList<ImageAreaOfInterest>());
    FaceDatabase.getInstance2().save();
    // Cleared again after saving, so this in-memory object is not what the picker reads.
    instance.set(null, null);

    PhotoPickerIntentBuilder builder = new PhotoPickerIntentBuilder(app);
    // The builder is expected to return true when face detection is switched on.
    assertTrue(builder.setFaceDetectionEnabled(true));
    builder.setSource(PhotoSource.FACES);
    PhotoPickerActivity activity = start(builder);

    assertEquals(Arrays.asList("Gallery", "Faces", "Facebook"), titles(activity));
    // Page 1 is the Faces tab, the one passed to setSource.
    assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    PhotoPickerBaseFragment gallery = activity.tabs.get(0).fragment;
    PhotoPickerBaseFragment faces = activity.tabs.get(1).fragment;
    // The gallery lists both photos, the Faces tab only the one saved with an area.
    waitFor(() -> gallery.getPhotos().size() == 2 && faces.getPhotos().size() == 1);
    assertEquals(face.getPath(), faces.getPhotos().get(0).getUrl());
  }

  @Test
  public void customTabShowsTheSetFromTheBaseUrlAndDoneDownloadsThePick() throws Exception {
    // The manifest lists two files and ends with the "_eof" field; a thumbnail is fetched under
    // the file's name with "_th" before the extension.
    served.put("/custom_images/cats/cats.json",
        "{\"type\":\"photos\",\"files\":[\"tabby.jpg\",\"black.jpg\"],\"_eof\":\"eof\"}".getBytes(StandardCharsets.UTF_8));
    served.put("/custom_images/cats/tabby_th.jpg", jpeg(0xffcc8844));
    served.put("/custom_images/cats/black_th.jpg", jpeg(0xff111111));
    served.put("/custom_images/cats/tabby.jpg", jpeg(0xffdd9955));
    // The full-size black.jpg is text, not an image, so its download must fail to decode.
    served.put("/custom_images/cats/black.jpg", "not an image".getBytes(StandardCharsets.UTF_8));
    File downloads = app.getExternalFilesDir("picked");
    PhotoPickerIntentBuilder builder = builder();
    builder.setCustomId("cats");
    builder.setCustomTitle("Cats");
    builder.setCustomBaseUrl(serverUrl);
    builder.setSource(PhotoSource.CUSTOM);
    // The initial folder is where the downloaded picks are expected to be saved.
    builder.setInitialFolder(downloads.getPath());

    PhotoPickerActivity activity = start(builder);
    assertEquals(Arrays.asList("Gallery", "Cats", "Facebook"), titles(activity));
    PhotoPickerBaseFragment custom = activity.tabs.get(1).fragment;
    waitFor(() -> custom.getPhotos().size() == 2);
    // A photo's URL is the base URL, then /custom_images/, the custom id and the manifest's file
    // name.
    assertEquals(serverUrl + "/custom_images/cats/tabby.jpg", custom.getPhotos().get(0).getUrl());
    waitFor(() -> tiles(custom.gridView).size() == 2);
    tap(tiles(custom.gridView).get(0));
    tap(tiles(custom.gridView).get(1));
    // The thumbnail, not the full image, was fetched for the grid.
    assertTrue(requests.contains("/custom_images/cats/tabby_th.jpg"));

    // The download that is no image is dropped and deleted; the rest is returned, with a warning.
    activity.findViewById(R.id.photopicker_done_bottom).performClick();
    ArrayList<String> picked = pickedPaths(activity);
    // Only tabby comes back, byte for byte as served, and the folder holds that one file, so the
    // failed download was not kept.
    assertEquals(1, picked.size());
    assertTrue(picked.get(0).startsWith(downloads.getPath()));
    assertArrayEquals(served.get("/custom_images/cats/tabby.jpg"), Files.readAllBytes(new File(picked.get(0)).toPath()));
    assertEquals(1, downloads.list().length);
    // The warning toast is posted, so the looper is idled before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Some images could not be loaded", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void customTabRejectsAManifestWithoutItsEndMark() throws Exception {
    // The same kind of manifest, cut off before its "_eof" field and closing brace.
    served.put("/custom_images/dogs/dogs.json", "{\"type\":\"photos\",\"files\":[\"a.jpg\"]".getBytes(StandardCharsets.UTF_8));
    PhotoPickerIntentBuilder builder = builder();
    builder.setCustomId("dogs");
    builder.setCustomTitle("Dogs");
    builder.setCustomBaseUrl(serverUrl);
    builder.setSource(PhotoSource.CUSTOM);

    PhotoPickerActivity activity = start(builder);
    // The custom tab is a GalleryFragment, which has the error view.
    GalleryFragment custom = (GalleryFragment) activity.tabs.get(1).fragment;
    waitFor(() -> custom.errorView.getVisibility() == View.VISIBLE);
    assertTrue(custom.getPhotos().isEmpty());
    assertFalse("the truncated copy is not kept", new File(app.getExternalFilesDir(null), "dogs.json").exists());
  }

  @Test
  public void searchTabRunsTheSearchPagesStepsAndShowsTheImages() throws Exception {
    served.put("/search", "result page".getBytes(StandardCharsets.UTF_8));
    PhotoPickerIntentBuilder builder = builder();
    builder.setAutoSelectAll();
    builder.setSource(PhotoSource.SEARCH);
    PhotoPickerActivity activity = start(builder);
    SearchPickerFragment search = (SearchPickerFragment) activity.tabs.get(1).fragment;
    EditText query = (EditText) search.getView().findViewById(R.id.query);
    WebView webView = (WebView) search.getView().findViewById(R.id.search_webview);
    // The search web view starts on this fixed page URL.
    assertEquals("https://image-search.example/current.html", shadowOf(webView).getLastLoadedUrl());

    // Before the search page has loaded, a search can't start.
    query.setText("cats");
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // With no page loaded yet, the search shows a "Not connected" alert.
    assertEquals("Not connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // Reporting the page as finished through the shadow's WebViewClient is what allows a search to
    // start.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://image-search.example/current.html");
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The query is handed to the page as a javascript: URL calling getUrl with the quoted text.
    assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:getUrl(\"cats\""));

    // The page's script asks for its search URL to be fetched, then hands over the images it found.
    ImageSearchController controller = (ImageSearchController) shadowOf(webView).getJavascriptInterface("android");
    // The URL is the first of three newline-separated lines; the served body comes back through
    // getResponseData once the page is told to parse it.
    controller.setSearchUrl(serverUrl + "/search?q=cats\nAccept\ntext/html");
    waitFor(() -> "javascript:parseResponse()".equals(shadowOf(webView).getLastLoadedUrl()));
    assertEquals("result page", controller.getResponseData());
    // The lines go in pairs, and the second of each pair is expected as the photo URL, so two
    // pairs give two photos with the server's cat2.jpg second.
    controller.setImages("http://pets.test/1\n" + serverUrl + "/cat1.jpg\nhttp://pets.test/2\n" + serverUrl + "/cat2.jpg");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, search.getPhotos().size());
    assertEquals(serverUrl + "/cat2.jpg", search.getPhotos().get(1).getUrl());
    assertEquals(ImageOrigin.IMAGE_SEARCH, search.getPhotos().get(1).getSource());

    // An empty list of images shows the "No matches" alert.
    controller.setImages("");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("No matches", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // A search URL the server doesn't answer fails the search.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    controller.setSearchUrl(serverUrl + "/gone");
    // The fetch runs in the background, so the test waits for the next alert to show.
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertEquals("Not connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  @Test
  public void searchTabOffersTheLastQueryForAWeek() throws Exception {
    Field instance = SearchQueryStore.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // The store's instance is cleared before and after saving, so the picker reads the query back
    // from storage.
    instance.set(null, null);
    SearchQueryStore.getInstance(app).setQuery("sunsets");
    SearchQueryStore.getInstance(app).save();
    instance.set(null, null);
    PhotoPickerIntentBuilder builder = builder();
    builder.setAutoSelectAll();
    builder.setSource(PhotoSource.SEARCH);

    PhotoPickerActivity activity = start(builder);
    EditText query = (EditText) activity.tabs.get(1).fragment.getView().findViewById(R.id.query);
    assertEquals("sunsets", query.getText().toString());

    instance.set(null, null);
    ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(app);
    // The saved time under this key is set to eight days ago, 8 x 24 x 60 x 60 x 1000 =
    // 691,200,000 ms, which is past the week the test allows.
    prefs.setLong("com.ixneren.photopicker.lsqt", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
    prefs.commit();
    activity = start(builder);
    query = (EditText) activity.tabs.get(1).fragment.getView().findViewById(R.id.query);
    // Started again with the same builder, the query field is empty once the saved query is too
    // old.
    assertEquals("", query.getText().toString());
  }

  @Test
  public void facebookTabAsksToSignInAndShowsWhySignInFailed() {
    PhotoPickerIntentBuilder builder = builder();
    // The builder is given a supplier of the permissions to ask for.
    builder.setFacebookPermissions(() -> new String[] {"user_photos"});
    builder.setSource(PhotoSource.FACEBOOK);
    PhotoPickerActivity activity = start(builder);
    FacebookPickerFragment facebook = (FacebookPickerFragment) activity.tabs.get(1).fragment;
    assertEquals(View.VISIBLE, facebook.loginButton.getVisibility());

    facebook.loginButton.performClick();
    assertEquals(View.VISIBLE, facebook.errorText.getVisibility());
    // Sign-in cannot succeed here, and the reason is shown after the "Facebook login failed: "
    // prefix.
    assertEquals("Facebook login failed: Facebook sign-in is not available", facebook.errorText.getText().toString());
  }

  @Test
  public void instagramTabOfTheSuitesNewPhotoPickerSignsInAndListsTheMedia() throws Exception {
    // The token exchange answers with access token T and a user.
    served.put("/oauth/access_token",
        "{\"access_token\":\"T\",\"user\":{\"id\":\"1\",\"username\":\"u\",\"full_name\":\"U\"}}".getBytes(StandardCharsets.UTF_8));
    // One media item, with a thumbnail URL and a standard_resolution URL, both on the local
    // server.
    served.put("/v1/users/self/media/recent", ("{\"meta\":{\"code\":200},\"data\":[{\"images\":{"
        + "\"thumbnail\":{\"url\":\"" + serverUrl + "/i1_th.jpg\"},\"standard_resolution\":{\"url\":\"" + serverUrl + "/i1.jpg\"}}}]}")
        .getBytes(StandardCharsets.UTF_8));
    // A static field pointing the Instagram client at the local server.
    InstagramClient.apiUrl = serverUrl;
    // The test installs a package under the Instagram app's name before it expects an Instagram
    // tab.
    shadowOf(app.getPackageManager()).installPackage(packageInfo("com.instagram.android"));
    PhotoPickerActivity activity = startFromTheSuitesNewPhotoButton();
    // The tab is found by its title, since its index depends on which other tabs are shown.
    int tab = titles(activity).indexOf("Instagram");
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
    shadowOf(Looper.getMainLooper()).idle();
    InstagramPickerFragment instagram = (InstagramPickerFragment) activity.tabs.get(tab).fragment;
    // The filter spinner is hidden until sign-in.
    assertEquals(View.GONE, instagram.filterSpinner.getVisibility());
    instagram.loginButton.performClick();
    WebView login = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    // The authorize URL is expected on the local server, carrying the client id
    // PHOTOSUITE_INSTAGRAM_CLIENT_ID, which comes from the suite's launch.
    assertTrue(shadowOf(login).getLastLoadedUrl().startsWith(serverUrl + "/oauth/authorize/?client_id=PHOTOSUITE_INSTAGRAM_CLIENT_ID"));
    // Feeding the redirect URL with code=C to the login page's client is the step after which the
    // token T is expected to be used to fetch the recent media, as the last assertion checks.
    shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, InstagramClient.redirectUri + "?code=C");

    waitFor(() -> instagram.getPhotos().size() == 1);
    // The standard_resolution URL becomes the photo's URL.
    assertEquals(serverUrl + "/i1.jpg", instagram.getPhotos().get(0).getUrl());
    waitFor(() -> instagram.filterSpinner.getVisibility() == View.VISIBLE);
    assertTrue(requests.contains("/v1/users/self/media/recent?access_token=T"));
  }

  @Test
  public void instagramTabSaysWhenTheMediaCantBeLoaded() throws Exception {
    // The media call answers with meta code 400 and an error message.
    served.put("/v1/users/self/media/recent", "{\"meta\":{\"code\":400,\"error_message\":\"bad\"}}".getBytes(StandardCharsets.UTF_8));
    InstagramClient.apiUrl = serverUrl;
    // An access token stored under "Instagram_Preferences" makes the tab start signed in, so its
    // login button is hidden.
    app.getSharedPreferences("Instagram_Preferences", 0).edit().putString("access_token", "T").commit();
    shadowOf(app.getPackageManager()).installPackage(packageInfo("com.instagram.android"));
    PhotoPickerIntentBuilder builder = builder();
    builder.setInstagramCredentials(credentials());
    builder.setSource(PhotoSource.INSTAGRAM);

    PhotoPickerActivity activity = start(builder);
    InstagramPickerFragment instagram = (InstagramPickerFragment) activity.tabs.get(2).fragment;
    assertEquals(View.GONE, instagram.loginButton.getVisibility());
    waitFor(() -> instagram.errorText.getVisibility() == View.VISIBLE);
    // The tab shows its own message rather than the server's error_message.
    assertEquals("Can't load the Instagram images", instagram.errorText.getText().toString());
    assertTrue(instagram.getPhotos().isEmpty());
  }

  static PackageInfo packageInfo(String name) {
    // A minimal PackageInfo with the name set on both the package and its ApplicationInfo, for the
    // shadow package manager's installPackage.
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    return info;
  }

  static WebView findWebView(View root) {
    // Depth-first search that returns the first WebView found, or null if the tree holds none.
    if (root instanceof WebView) {
      return (WebView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        WebView found = findWebView(((ViewGroup) root).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void imagesFromAnotherGalleryAndTheCameraJoinThePick() throws Exception {
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "com.camera.test";
    camera.activityInfo.name = "Capture";
    // Gives the capture intent an activity to resolve to, so the take-photo action has a camera to
    // start.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    ResolveInfo photos = new ResolveInfo();
    photos.activityInfo = new ActivityInfo();
    photos.activityInfo.packageName = "com.google.android.apps.photos";
    photos.activityInfo.name = "Picker";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*").setPackage("com.google.android.apps.photos"), photos);
    File one = photo("one.jpg", 0xff0000ff);
    File two = photo("two.jpg", 0xff00ff00);
    File three = photo("three.jpg", 0xff00ffff);
    PhotoPickerActivity activity = start(builder());
    Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

    menu.performIdentifierAction(R.id.photopicker_action_different_gallery, 0);
    ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
    // Request code 9 is for another gallery; the camera below uses 10.
    assertEquals(9, gallery.requestCode);
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
    assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    Intent picked = new Intent();
    // Two file URIs in one ClipData, as a multi-select gallery returns them.
    ClipData clip = ClipData.newRawUri("", Uri.fromFile(one));
    clip.addItem(new ClipData.Item(Uri.fromFile(two)));
    picked.setClipData(clip);
    shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
    // The returned images are added in the background, hence waitFor.
    waitFor(() -> activity.getSelectedImages().size() == 2);

    // The gallery tab's Google Photos shortcut hands back one image.
    activity.tabs.get(0).fragment.getHeaderView(null).performClick();
    ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("com.google.android.apps.photos", google.intent.getPackage());
    // The shortcut's single image comes back as the result's data URI.
    shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(three)));
    waitFor(() -> activity.getSelectedImages().size() == 3);

    menu.performIdentifierAction(R.id.photopicker_action_take_photo, 0);
    ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(10, capture.requestCode);
    Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The camera is given EXTRA_OUTPUT, so the test writes the JPEG to that path itself and then
    // reports RESULT_OK with no data.
    Files.write(new File(output.getPath()).toPath(), jpeg(0xffff0000));
    shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    waitFor(() -> activity.getSelectedImages().size() == 4);

    activity.findViewById(R.id.photopicker_done_bottom).performClick();
    // The result keeps the order in which images were added: the gallery's two, the shortcut's
    // one, then the camera's.
    assertEquals(Arrays.asList(one.getPath(), two.getPath(), three.getPath(), output.getPath()), pickedPaths(activity));
  }

  @Test
  public void picksFromTheGridRemovesFromTheStripAndZoomsIn() throws Exception {
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
    // The dates 300, 200 and 100 put first, second and third in that grid order.
    File first = addToMediaStore(1, "Camera", "p1.jpg", 0, 300);
    File second = addToMediaStore(2, "Camera", "p2.jpg", 0, 200);
    File third = addToMediaStore(3, "Camera", "p3.jpg", 0, 100);
    PhotoPickerActivity activity = start(builder());
    PhotoPickerBaseFragment gallery = activity.tabs.get(0).fragment;
    waitFor(() -> tiles(gallery.gridView).size() == 3);

    tap(tiles(gallery.gridView).get(0));
    tap(tiles(gallery.gridView).get(1));
    assertEquals(2, activity.getSelectedImages().size());
    // A picked tile shows its is_selected mark.
    assertEquals(View.VISIBLE, tiles(gallery.gridView).get(0).findViewById(R.id.is_selected).getVisibility());

    // A tap on the upper half of the first thumbnail removes it once its 160 ms shrink is over.
    SelectedImagesView strip = activity.getSelectedImagesView();
    // Down and up at (5,5), 10 ms apart, make a tap on the strip's first thumbnail.
    strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    // Real time has to pass the 160 ms shrink, and drawing the strip then applies the removal.
    Thread.sleep(200);
    strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
    assertEquals(1, activity.getSelectedImages().size());
    assertEquals(second.getPath(), activity.getSelectedImages().get(0).getUrl());

    // The zoom-in panel shows the second photo large, a swipe to the left moves it on to the third;
    // Select adds that one, Back closes the panel.
    tiles(gallery.gridView).get(1).findViewById(R.id.zoom_in_button).performClick();
    View panel = activity.findViewById(R.id.zoom_in_screen_overlay);
    assertEquals(View.VISIBLE, panel.getVisibility());
    ImageView large = (ImageView) activity.findViewById(R.id.zoom_in_image);
    // The large view shows the full 64-pixel-wide photo, not a thumbnail.
    assertEquals(64, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
    long t = SystemClock.uptimeMillis();
    // A drag from x=200 to x=20 along y=50 in 30 ms, 180 pixels to the left, is the swipe to the
    // next photo.
    large.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
    large.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, 50, 0));
    large.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 50, 0));
    large.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 50, 0));
    activity.findViewById(R.id.zoom_in_select).performClick();
    // 200 ms of looper time lets the panel finish closing after Select.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals(View.GONE, panel.getVisibility());
    tiles(gallery.gridView).get(0).findViewById(R.id.zoom_in_button).performClick();
    // With the panel open, Back closes the panel and leaves the picker running.
    activity.onBackPressed();
    assertEquals(View.GONE, panel.getVisibility());
    assertFalse(activity.isFinishing());

    activity.findViewById(R.id.photopicker_done_bottom).performClick();
    // The thumbnail removed from the strip does not come back; the zoom panel's pick is added
    // after it.
    assertEquals(Arrays.asList(second.getPath(), third.getPath()), pickedPaths(activity));
  }

  @Test
  public void singleSelectionReturnsTheFirstTappedImage() throws Exception {
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
    File only = addToMediaStore(1, "Camera", "only.jpg", 0, 100);
    PhotoPickerIntentBuilder builder = builder();
    builder.setSingleSelection();
    PhotoPickerActivity activity = start(builder);
    // In single-selection mode the strip and the bottom buttons are hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.photopicker_selected_images_wrapper).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.photopicker_button_wrapper_bottom).getVisibility());
    PhotoPickerBaseFragment gallery = activity.tabs.get(0).fragment;
    waitFor(() -> tiles(gallery.gridView).size() == 1);

    tap(tiles(gallery.gridView).get(0));
    // One tap finishes the picker with that path, without Done being pressed.
    assertEquals(Arrays.asList(only.getPath()), pickedPaths(activity));
  }

  /**
   * At 720x1280 the picker from the suite's new-photo button shows a banner, and its content ends
   * above it: a finger tap on the zoom-in panel's Select, its confirm button, returns the photo.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void selectFromTheSuitesNewPhotoButtonTakesAFingerTapAboveTheBanner() throws Exception {
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
    File only = addToMediaStore(1, "Camera", "only.jpg", 0, 100);
    PhotoPickerActivity activity = startFromTheSuitesNewPhotoButton();
    PhotoPickerBaseFragment gallery = activity.tabs.get(0).fragment;
    waitFor(() -> tiles(gallery.gridView).size() == 1);
    tiles(gallery.gridView).get(0).findViewById(R.id.zoom_in_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    View banner = content.getChildAt(content.getChildCount() - 1);
    View select = activity.findViewById(R.id.zoom_in_select);
    int[] bannerAt = new int[2];
    int[] selectAt = new int[2];
    banner.getLocationOnScreen(bannerAt);
    select.getLocationOnScreen(selectAt);
    // w360dp by h640dp at xhdpi (2x) is 720x1280 pixels, so the banner's bottom sits at the
    // screen's bottom edge.
    assertEquals(1280, bannerAt[1] + banner.getHeight());
    // Select's bottom equals the banner's top, so the content ends right above the banner.
    assertEquals(bannerAt[1], selectAt[1] + select.getHeight());
    float x = selectAt[0] + select.getWidth() / 2f;
    float y = selectAt[1] + select.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    // The tap goes through the decor view at Select's centre, so the real hit test decides which
    // view receives it.
    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    assertEquals(Arrays.asList(only.getPath()), pickedPaths(activity));
  }
}
