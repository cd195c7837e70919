/*
 * Exercises the package's custom views, dialogs and helpers inside a Robolectric
 * AppCompatActivity, with native graphics so drawing produces real pixels. Visual checks go
 * through draw, which measures, lays out and renders a view into a bitmap, and then paintedPixels,
 * which counts non-transparent samples in that bitmap. Touch checks build MotionEvents by hand,
 * either through tap or inline. The paused main looper is then advanced with idle or idleFor, so
 * that posted clicks, animations and delayed removals run before the assertions.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The package's custom views and dialogs, laid out, drawn and touched in an activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewJobsTest {
  /**
   * JUnit creates a new instance of this class for each test method, so every test gets its own
   * freshly set-up activity and starts with an empty content view.
   */
  private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

  /**
   * Uses EXACTLY measure specs so the view gets exactly w by h whatever its own preferred size,
   * which means the view does not need to be attached to a window. A new ARGB_8888 bitmap starts
   * fully transparent, so any pixel with non-zero alpha was painted by the view.
   */
  private static Bitmap draw(View view, int w, int h) {
    view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * Samples only every second column and row, which is a quarter of the pixels. For example, a 200
   * by 200 bitmap gives 100 by 100 = 10,000 samples. Anything drawn must therefore cover at least
   * one even-even coordinate to be counted. Callers only assert a count above zero.
   */
  private static int paintedPixels(Bitmap bitmap) {
    int count = 0;
    for (int y = 0; y < bitmap.getHeight(); y += 2) {
      for (int x = 0; x < bitmap.getWidth(); x += 2) {
        if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Sends a down and an up at the same point 50 ms apart, which the view treats as a click. It
   * then idles the looper so that handlers posted by the view, such as performClick, have run by
   * the time this returns.
   */
  private static void tap(View view, float x, float y) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Moves the looper's simulated clock forward, running every message due within that time, such
   * as animation frames or delayed view removals.
   */
  private static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
  }

  @Test
  public void inputDialogReturnsTheTrimmedTextOnOkAndNothingOnCancel() {
    final List<String> results = new ArrayList<String>();
    InputDialog.showInputDialog(activity, "Quest", results::add);
    android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The leading and trailing spaces make the expected result "reinstall" show that the callback
    // receives trimmed text. This line assumes the dialog contains an EditText; findEditText
    // returns null otherwise.
    findEditText(dialog.getWindow().getDecorView()).setText("  reinstall ");
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    // Button clicks dismiss the dialog and deliver the result through posted work, so the looper
    // must run before results is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("reinstall"), results);

    InputDialog.showInputDialog(activity, "Quest", results::add);
    dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Cancelling must not invoke the callback, so the list still holds only the one entry from the
    // OK round.
    assertEquals(1, results.size());
    assertFalse(dialog.isShowing());
  }

  /**
   * Searches depth-first in child order and returns the first EditText found, the view itself
   * included. It returns null when the tree has none.
   */
  private static EditText findEditText(View view) {
    if (view instanceof EditText) {
      return (EditText) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        EditText found = findEditText(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void clearableSearchBoxShowsItsClearButtonSubmitsAndClears() {
    EditText edit = new EditText(activity);
    View clear = new View(activity);
    final List<String> events = new ArrayList<String>();
    ClearableEditText box = new ClearableEditText(edit, clear, new ClearableEditTextListener() {
      @Override public void onTextEdited(ClearableEditText c, String text) { events.add("edited " + text); }
      @Override public void onTextSubmitted(ClearableEditText c, String text) { events.add("submitted " + text); }
      @Override public void onClearRequested(ClearableEditText c) { events.add("cleared"); }
    }, null);
    // With empty text the clear button starts invisible. Setting text makes it visible, and
    // clearing hides it again.
    assertEquals(View.INVISIBLE, clear.getVisibility());
    edit.setText("cats");
    assertEquals(View.VISIBLE, clear.getVisibility());
    edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    clear.performClick();
    // The expected order traces the flow: the text change reports "edited cats", the search action
    // submits the current text, and the clear click empties the field. Emptying the field fires an
    // edit with empty text before the clear request is reported.
    assertEquals(Arrays.asList("edited cats", "submitted cats", "edited ", "cleared"), events);
    assertEquals("", box.getText());
    assertEquals(View.INVISIBLE, clear.getVisibility());
  }

  @Test
  public void iconStripLoadsItsIconsAndReportsTheTappedOne() throws Exception {
    String[] paths = new String[3];
    for (int i = 0; i < paths.length; i++) {
      File file = new File(activity.getCacheDir(), "icon" + i + ".png");
      Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
      // Each icon gets a slightly different opaque green, giving three distinct files.
      icon.eraseColor(0xff00ff00 + i);
      try (FileOutputStream out = new FileOutputStream(file)) {
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      paths[i] = file.getPath();
    }
    HorizontalIconListView strip = new HorizontalIconListView(activity);
    // With items 100 px wide in a 400 px strip, item i spans x from 100*i to 100*i+100. That puts
    // the tap at x=250 on item 2.
    strip.setItemWidth(100);
    strip.setIcons(paths);
    final List<Integer> tapped = new ArrayList<Integer>();
    strip.setOnIconClickListsner(tapped::add);
    activity.setContentView(strip, new ViewGroup.LayoutParams(400, 100));
    draw(strip, 400, 100);
    // The icons decode off the main thread, so this polls the cache for the last icon for up to
    // 200 × 10 ms = 2 s before asserting.
    for (int i = 0; i < 200 && strip.bitmapCache.get(2) == null; i++) {
      Thread.sleep(10);
    }
    assertNotNull("icons load in the background", strip.bitmapCache.get(2));
    assertTrue(paintedPixels(draw(strip, 400, 100)) > 0);
    tap(strip, 250, 50);
    assertEquals(Arrays.asList(2), tapped);
  }

  @Test
  public void anchoredButtonShowsAtTheAnchorAndHides() {
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root, new ViewGroup.LayoutParams(480, 800));
    AnchoredOverlay button = new AnchoredOverlay(activity, null);
    button.setIconDrawableResource(android.R.drawable.ic_input_add);
    button.setCompact(true);
    // A null anchor with inner-right and inner-bottom alignment and zero offsets places the button
    // in the bottom-right corner of the activity content.
    button.positionAt(null, HorizontalAlignment.INNER_RIGHT, 0, VerticalAlignment.INNER_BOTTOM, 0);
    button.show();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(button.isShowing());
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.view.getLayoutParams();
    View content = activity.findViewById(android.R.id.content);
    int margin = (int) DensityUtils.dpToPx(activity, 8);
    // The expected margin is content width minus overlaySize plus the 8 dp margin. For example,
    // with 480 px content, an overlaySize of 56 and a margin of 8 px, leftMargin is 432. The top
    // margin follows the same formula with the height.
    assertEquals(content.getWidth() - button.overlaySize + margin, lp.leftMargin);
    assertEquals(content.getHeight() - button.overlaySize + margin, lp.topMargin);
    assertTrue(paintedPixels(draw(button.view, button.overlaySize, button.overlaySize)) > 0);

    final List<View> clicks = new ArrayList<View>();
    button.setOnClickListener(clicks::add);
    button.view.performClick();
    assertEquals(1, clicks.size());
    button.hide();
    assertFalse(button.isShowing());
  }

  @Test
  public void drawerHelperOpensAndClosesTheNavigationDrawer() {
    DrawerLayout drawerLayout = new DrawerLayout(activity);
    // Both views get generated ids because DrawerHelper receives ids rather than views, so they
    // must be findable once set as content.
    drawerLayout.setId(View.generateViewId());
    drawerLayout.addView(new FrameLayout(activity), new DrawerLayout.LayoutParams(-1, -1));
    NavigationView navigation = new NavigationView(activity);
    navigation.setId(View.generateViewId());
    drawerLayout.addView(navigation, new DrawerLayout.LayoutParams(300, -1, Gravity.START));
    activity.setContentView(drawerLayout);
    DrawerHelper drawer = new DrawerHelper(activity, drawerLayout.getId(), navigation.getId());
    assertFalse(drawer.isDrawerOpen());
    drawer.openDrawer();
    // Opening is animated, so the slide must be stepped to completion before the state is checked.
    settle(drawerLayout);
    assertTrue(drawer.isDrawerOpen());
    drawer.closeDrawer();
    settle(drawerLayout);
    assertFalse(drawer.isDrawerOpen());
  }

  /** Runs the drawer's slide: frames of the looper, each settling the drag helper a step. */
  private static void settle(DrawerLayout drawerLayout) {
    // 100 frames of 16 ms simulate 1.6 s. computeScroll is called by hand because nothing draws
    // frames here, and it is what advances the drawer's slide.
    for (int i = 0; i < 100; i++) {
      idleFor(16);
      drawerLayout.computeScroll();
    }
  }

  @Test
  public void onboardingAnimationsAndGlowDrawEveryFrame() {
    View[] views = {
        new OnboardAnimationGestureDragView(activity), new OnboardAnimationGestureDragCircleView(activity),
        new OnboardAnimationGestureDragHandleView(activity), new OnboardAnimationGestureDrawView(activity),
        new OnboardAnimationGestureRotateView(activity), new OnboardAnimationGestureScaleView(activity),
        new OnboardAnimationGestureTapToRemoveBackgroundView(activity), new OnboardAnimationGestureTwoFingerDragView(activity)};
    for (View view : views) {
      // The class's simple name is the failure message, so a blank frame names the view that drew
      // nothing.
      assertTrue(view.getClass().getSimpleName(), paintedPixels(draw(view, 200, 200)) > 0);
    }
    GlowingImageView glow = new GlowingImageView(activity);
    Bitmap image = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.RED);
    glow.setImageBitmap(image);
    assertTrue(paintedPixels(draw(glow, 50, 50)) > 0);
    // Lays the glow out at zero size after drawing; the test passes as long as this does not
    // throw.
    glow.layout(0, 0, 0, 0);
  }

  @Test
  public void onboardingOverlayAndTipCoverTheScreenAndDismiss() {
    FrameLayout root = new FrameLayout(activity);
    View target = new View(activity);
    root.addView(target, new FrameLayout.LayoutParams(100, 40));
    activity.setContentView(root);
    // Idling attaches and lays out the new content before the overlays measure against it.
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup content = activity.findViewById(android.R.id.content);
    final List<Boolean> dismissed = new ArrayList<Boolean>();

    OnboardOverlay onboard = new OnboardOverlay(activity);
    FrameLayout screen = new FrameLayout(activity);
    screen.addView(new OnboardAnimationGestureDrawView(activity));
    View close = new View(activity);
    // The close view carries overlay_tip_close, and clicking it is what dismisses the overlay in
    // the assertions below.
    close.setId(com.ixneren.lib.ui.res.IdRes.overlay_tip_close);
    screen.addView(close);
    onboard.setCustomView(screen);
    onboard.setListener(dismissed::add);
    onboard.show();
    assertTrue(onboard.isShowing());
    // Showing adds the overlay as a second child of the content frame, next to root.
    assertEquals(2, content.getChildCount());
    close.performClick();
    assertFalse(onboard.isShowing());
    // Removal from the content frame waits on the looper, so the child count only drops back to 1
    // after simulated time passes.
    idleFor(300);
    assertEquals(1, content.getChildCount());

    TipOverlay tip = new TipOverlay(activity);
    tip.setTarget(target, "Tap here to choose a photo for the editor");
    tip.setListener(dismissed::add);
    tip.show();
    // The tip adds two children: the tip view at index 1 and its OK button at index 2.
    assertEquals("tip view and its OK button", 3, content.getChildCount());
    // Setting fadeInStart a second in the past lets the draw below run as if the fade-in had
    // already progressed.
    View tipView = content.getChildAt(1);
    ((TipView) tipView).fadeInStart = System.currentTimeMillis() - 1000;
    assertTrue(paintedPixels(draw(tipView, 480, 800)) > 0);
    assertEquals(View.VISIBLE, content.getChildAt(2).getVisibility());
    content.getChildAt(2).performClick();
    assertFalse(tip.isShowing());
    idleFor(200);
    assertEquals(1, content.getChildCount());
    // Each dismissal reported true to the shared listener, once from the onboarding overlay and
    // once from the tip.
    assertEquals(Arrays.asList(true, true), dismissed);
  }

  @Test
  public void pageDotsProgressRingAndSaveButtonFollowTheirState() {
    PageIndicator dots = new PageIndicator(activity);
    dots.setNumberOfPages(3);
    dots.setActivePage(1);
    // Page 5 is out of range for 3 pages and is ignored, so page 1 stays active, while -1 is
    // accepted below.
    dots.setActivePage(5);
    assertEquals(1, dots.getActivePage());
    assertTrue(paintedPixels(draw(dots, 120, 20)) > 0);
    dots.setActivePage(-1);
    assertEquals(-1, dots.getActivePage());

    RoundProgressBar ring = new RoundProgressBar(activity);
    // A new ring has no progress set and still paints, which is its spinning state. Setting 40
    // switches it to determinate drawing.
    assertTrue("spinning while indeterminate", paintedPixels(draw(ring, 100, 100)) > 0);
    ring.setProgress(40);
    assertTrue(paintedPixels(draw(ring, 100, 100)) > 0);

    SaveButton save = new SaveButton(activity);
    // Covers every SaveState, checking both that the state is stored and that each one paints
    // something.
    for (SaveState state : SaveState.values()) {
      save.setState(state);
      assertEquals(state, save.getState());
      assertTrue(state.name(), paintedPixels(draw(save, 96, 96)) > 0);
    }
  }

  @Test
  public void pathParserBuildsPathsAndRejectsBadNumbers() {
    PathParser path = PathParser.parse("M 0 0 L 1 0 Q 1 1 0 1 C 0 .5 .5 .5 0 0 Z O .5 .5 .25");
    android.graphics.RectF bounds = new android.graphics.RectF();
    // The path's points reach x=1, so scaling by 10 puts the right edge of the exact bounds at 10.
    path.scale(10).toPath().computeBounds(bounds, true);
    assertEquals(10f, bounds.right, 0.01f);
    try {
      // "1.2.3" has two decimal points. Parsing must throw IllegalArgumentException; reaching the
      // next line means it did not.
      PathParser.parse("M 0 1.2.3");
      throw new AssertionError("a bad number is refused");
    } catch (IllegalArgumentException expected) {
    }
  }

  /** A picked image in a named section. */
  static class Item implements Keyed {
    /**
     * The grid groups images into sections by this key, so equal keys share a section.
     */
    final String key;
    Item(String key) { this.key = key; }
    @Override public String getKey() { return key; }
  }

  @Test
  public void sectionedGridMakesRowsPerSectionAndReportsClicks() {
    SectionedImageGridView grid = new SectionedImageGridView(activity);
    final AtomicReference<Keyed> clicked = new AtomicReference<Keyed>();
    grid.setViewAdapter(new SectionedImageGridViewProvider() {
      @Override public View getHeaderView(View convertView) { return new TextView(activity); }
      @Override public View getItemView(int position, View convertView) { return new TextView(activity); }
      @Override public View getItemView(int position, View convertView, View parent) { return new View(activity); }
    });
    grid.setOnImageClickListener(new ImageItemListener() {
      @Override public void onItemSelected(Keyed item, View view) { clicked.set(item); }
      @Override public void onItemSelected(Keyed item) { clicked.set(item); }
    });
    // A preferred size of 100 in a 300 px wide grid gives rows of up to 3 images, as the count on
    // row 2 confirms.
    grid.setPreferredImageSize(100);
    activity.setContentView(grid, new ViewGroup.LayoutParams(300, 600));
    // Four Camera items and one Downloads item, in that order, so section names come out in
    // first-seen order.
    grid.setImages(Arrays.asList(new Item("Camera"), new Item("Camera"), new Item("Camera"), new Item("Camera"), new Item("Downloads")));
    draw(grid, 300, 600);
    assertEquals(Arrays.asList("Camera", "Downloads"), grid.getSectionNames());
    // header, "Camera" title, rows of 3 and 1, "Downloads" title, row of 1
    assertEquals(6, grid.rows.size());
    // Index 2 is the first image row of Camera, after the header and the Camera title, and it is
    // full with 3 items.
    assertEquals(3, grid.rows.get(2).count);
    grid.performItemClick(null, 4, 0);
    assertEquals("Downloads", clicked.get().getKey());
  }

  @Test
  public void shareSheetPutsPriorityAppsFirstAndStartsTheChosenOne() {
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    // The same share intent resolves to three packages. The expected order below puts the whatsapp
    // one ahead of the first-registered package.
    for (String pkg : new String[]{"com.example.other", "com.instagram.android", "com.whatsapp"}) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = pkg;
      info.activityInfo.name = pkg + ".ShareActivity";
      info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
      info.activityInfo.applicationInfo.packageName = pkg;
      // The intent registered here is built the same way the share sheet builds its own, so the
      // package manager query finds these entries.
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
          ActivityViews.createImageIntent(activity, new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///a.jpg"))), "Hi"), info);
    }
    AnalyticsFactory.setAnalytics(new AnalyticsTracker(activity, "key"));
    final List<String> handled = new ArrayList<String>();
    ShareTarget save = new ShareTarget("gallery", new TextView(activity), (dialog, uris) -> handled.add(uris.get(0).toString()));
    ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///a.jpg")));
    // With no targets and no URIs, create returns null instead of a sheet.
    assertNull(ShareDialog.create(activity, null, new ArrayList<Uri>(), "Share", "Hi", ShareMediaType.PHOTO));
    ShareDialog sheet = ShareDialog.create(activity, new ShareTarget[]{save}, uris, "Share", "Hi", ShareMediaType.PHOTO);
    // Simulates 500 ms so that the sheet's show has fully run before it is checked.
    idleFor(500);
    assertTrue(sheet.isShowing());
    assertEquals(View.VISIBLE, sheet.contentView.getVisibility());
    GridView grid = (GridView) ((LinearLayout) sheet.contentView).getChildAt(1);
    // Four grid entries are the custom save target plus the three resolved apps.
    assertEquals(4, grid.getAdapter().getCount());

    // Position 0 is the custom target, and its handler receives the first shared URI.
    grid.performItemClick(null, 0, 0);
    assertEquals(Arrays.asList("file:///a.jpg"), handled);
    // Position 1 starts the whatsapp activity, which shows it sorted before the other two.
    // Starting an app also closes the sheet.
    grid.performItemClick(null, 1, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.whatsapp.ShareActivity", started.getComponent().getClassName());
    assertFalse(sheet.isShowing());
  }

  @Test
  public void shrinkingHeaderFollowsAVerticalDrag() {
    ShrinkingHeaderLayout layout = new ShrinkingHeaderLayout(activity);
    View header = new View(activity);
    // The first child is the header, 200 px tall, and the second is the scrolling content below
    // it.
    layout.addView(header, new LinearLayout.LayoutParams(-1, 200));
    layout.addView(new View(activity), new LinearLayout.LayoutParams(-1, 600));
    layout.setMinimalHeaderHeight(50);
    activity.setContentView(layout);
    shadowOf(Looper.getMainLooper()).idle();
    long t = SystemClock.uptimeMillis();
    // The finger moves up from y=400 to y=250, a 150 px drag spread over two move events.
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 350, 0));
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
    // The header shrank from 200 but stays at or above the 50 px minimum set earlier.
    assertTrue(header.getLayoutParams().height < 200);
    assertTrue(header.getLayoutParams().height >= 50);
  }

  @Test
  public void transformDetectorReportsPanPinchAndForgetsPointersOnCancel() {
    final List<String> ends = new ArrayList<String>();
    TransformGestureDetector detector = new TransformGestureDetector(activity, new TransformListener() {
      @Override public void onTransform(TransformGestureDetector d) { }
      @Override public void onTransformEnd(TransformGestureDetector d) { ends.add(d.getDeltaX() + "," + d.getScale()); }
    });
    long t = SystemClock.uptimeMillis();
    detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
    detector.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
    detector.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
    detector.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 100, 0));
    // The expected delta is 150, the distance from the first move at x=150 to x=300, not 200 from
    // the down point. The scale stays 1.0 with a single finger.
    assertEquals("150.0,1.0", ends.get(0));

    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    props[0].id = 0;
    props[1].id = 1;
    // Running the same pinch twice checks that ACTION_CANCEL clears the tracked pointers. Stale
    // pointers would skew the second round's scale.
    for (int round = 0; round < 2; round++) {
      detector.onTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 1, props, 100, 100));
      // Pointer index 1 is shifted into the action bits, so this is the second finger going down.
      detector.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, 100, 200));
      detector.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 2, props, 100, 300));
      // The first finger stays at y=100 while the second moves from 300 to 500, so the finger
      // distance goes from 200 to 400 and the expected scale is 2.0.
      detector.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 2, props, 100, 500));
      // Cancel ends the gesture, which reports onTransformEnd with the final scale.
      detector.onTouchEvent(twoFingers(t, MotionEvent.ACTION_CANCEL, 2, props, 100, 500));
      assertEquals("round " + round + " pinches to twice the distance", "2.0", ends.get(ends.size() - 1).split(",")[1]);
    }
  }

  @Test
  public void themeColoursFallBackAndShadeTowardsContrast() {
    assertEquals(0xff2fb2e2, ThemeColors.getAccentColor(activity));
    // Shading scales each channel by 0.85 and truncates: 200 gives 170, 100 gives 85, and 50 gives
    // 42.5, which becomes 42.
    assertEquals(Color.rgb(170, 85, 42), ThemeColors.shadeColor(Color.rgb(200, 100, 50)));
    // Black cannot be darkened further, so it is lightened to 50,50,50 instead.
    assertEquals("dark colours lighten", Color.rgb(50, 50, 50), ThemeColors.shadeColor(Color.BLACK));
    assertEquals(1f, new TriangleInterpolator(2).getInterpolation(0.25f), 0.001f);
  }

  /**
   * Both pointer slots are always filled, with the first finger at (x, 100) and the second at (x,
   * secondY). The count argument decides how many of them the event carries, for example 1 for the
   * initial ACTION_DOWN. Every event uses time t.
   */
  private static MotionEvent twoFingers(long t, int action, int count, MotionEvent.PointerProperties[] props, float x, float secondY) {
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[0].x = x;
    coords[0].y = 100;
    coords[1].x = x;
    coords[1].y = secondY;
    return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }
}
