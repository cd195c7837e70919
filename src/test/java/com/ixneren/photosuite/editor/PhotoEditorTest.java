/*
 * Robolectric tests that drive the photo editor with native graphics, starting from one picked
 * photo. openPickedPhoto grants the storage permission, writes a red 200×100 PNG and hands it to
 * the activity as a pick result. It then waits until the base state's bitmap is in the undo
 * folder. Most tests first run cropToTheLeftHalf, which leaves a 100×100 image and one crop state
 * on the history. Work posted to the main thread runs through idle(), while background writes and
 * loads are awaited with waitFor polling a condition. The floating done button, found as the last
 * child of the fab container, both closes a tool and leaves the editor.
 */
package com.ixneren.photosuite.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixneren.common.android.undo.CropImageState;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoStack;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.plugin.CropPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor driven from the launcher: a picked photo becomes a document, is cropped, undone,
 * redone, compared, saved, exported and shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
  private org.robolectric.android.controller.ActivityController<EditorActivity> controller;
  private EditorActivity activity;
  /**
   * The name of the document's layout folder, used to locate its undo folder, export folder and
   * thumbnail.
   */
  private String documentId;

  @Before
  public void openPickedPhoto() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Granted up front so sharing can export. The denial test revokes it again.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    File photoFile = new File(app.getCacheDir(), "picked.png");
    FileOutputStream out = new FileOutputStream(photoFile);
    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();

    controller = Robolectric.buildActivity(EditorActivity.class).setup();
    activity = controller.get();
    Intent picked = new Intent().putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList(photoFile.getPath())));
    // The result is delivered straight to onActivityResult with PICK_PHOTO_REQUEST, without
    // starting the picker activity.
    activity.onActivityResult(EditorActivity.PICK_PHOTO_REQUEST, Activity.RESULT_OK, picked);
    // Takes the first layout listed as the document the pick created.
    documentId = EditorFiles.listLayouts(activity).iterator().next();
    // The loaded photo is the history's base state, its bitmap written to the undo folder.
    final File undoDir = new File(EditorFiles.getUndoDirectory(activity, documentId));
    waitFor(() -> countFiles(undoDir) == 1);
  }

  private EditorView editorView() {
    return (EditorView) activity.findViewById(ViewIds.editor_view);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Builds a single-pointer event whose down time and event time are both now, dispatches it to
   * the view, and recycles it.
   */
  private static void touch(View view, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  private void cropToTheLeftHalf() throws Exception {
    ViewGroup toolbar = (ViewGroup) activity.findViewById(ViewIds.main_toolbar);
    // Exactly one tool, Crop, sits in the main toolbar.
    assertEquals(1, toolbar.getChildCount());
    assertEquals("Crop", ((TextView) toolbar.getChildAt(0).findViewById(ViewIds.text)).getText().toString());
    toolbar.getChildAt(0).findViewById(ViewIds.icon).performClick();
    idle();
    assertTrue(editorView().getActivePlugin() instanceof CropPlugin);

    // The bottom right handle sits on the image's corner; dragging it to the middle keeps the left half.
    Rect image = editorView().getImageRect();
    // Coordinates are taken from the image rect in view pixels. Moving the right edge from `right`
    // to `centerX` halves the width: 200 px becomes 100 px, and the height stays 100 px.
    touch(editorView(), MotionEvent.ACTION_DOWN, image.right, image.bottom);
    touch(editorView(), MotionEvent.ACTION_MOVE, image.centerX(), image.bottom);
    touch(editorView(), MotionEvent.ACTION_UP, image.centerX(), image.bottom);
    // Done applies the crop and closes the plugin. The extra idle runs anything the close posted.
    done();
    idle();
  }

  @Test
  public void cropUndoRedoCompareAndSaveWithHistory() throws Exception {
    ViewGroup toolbar = (ViewGroup) activity.findViewById(ViewIds.main_toolbar);
    View undo = activity.findViewById(ViewIds.undo);
    // With only the base state on the history, the undo button starts invisible.
    assertEquals(View.INVISIBLE, undo.getVisibility());
    final List<String> operations = new ArrayList<String>();
    // Records the NEW_STATE_TYPE of each local broadcast on UndoManager.operationAction.
    LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        operations.add(intent.getStringExtra("NEW_STATE_TYPE"));
      }
    }, new IntentFilter(UndoManager.operationAction));

    cropToTheLeftHalf();
    assertFalse(editorView().getActivePlugin() != null);
    // Cropping the 200×100 photo to its left half leaves 100×100.
    assertEquals(100, editorView().getImageBitmapWidth());
    assertEquals(100, editorView().getImageBitmapHeight());
    assertEquals(View.VISIBLE, undo.getVisibility());
    assertTrue(undo.isEnabled());

    // Compare: the original is shown while the button is held.
    View compare = activity.findViewById(ViewIds.show_all_changes);
    touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
    assertTrue(editorView().isShowingBeforeImage());
    touch(compare, MotionEvent.ACTION_UP, 1, 1);
    assertFalse(editorView().isShowingBeforeImage());

    // Undo needs the states' bitmaps on disk, written in the background.
    final File undoDir = new File(EditorFiles.getUndoDirectory(activity, documentId));
    // Two files: the base state and the crop state.
    waitFor(() -> countFiles(undoDir) == 2);
    undo.performClick();
    waitFor(() -> editorView().getImageBitmapWidth() == 200);
    activity.findViewById(ViewIds.redo).performClick();
    waitFor(() -> editorView().getImageBitmapWidth() == 100);
    idle();
    // Across the crop, the undo and the redo, two CropImageState entries are recorded, and none
    // for the base image.
    assertEquals(Arrays.asList(CropImageState.class.getName(), CropImageState.class.getName()), operations);

    // Leaving the editor saves the document, its image and thumbnail, with the history.
    done();
    idle();
    assertEquals(View.GONE, activity.findViewById(ViewIds.fragment_container_editor).getVisibility());
    Document saved = EditorFiles.loadDocument(activity, documentId);
    UndoStack history = saved.getUndoStack();
    // Index 1, the crop, is the visible state, with the base ImageState below it.
    assertEquals(1, history.getVisibleState());
    assertTrue(history.getState(0) instanceof ImageState);
    assertTrue(history.getState(1) instanceof CropImageState);
    // The edited image is read back with BitmapFiles and not as a PNG, and keeps the cropped
    // width.
    assertEquals(100, com.ixneren.common.android.bitmapcache.BitmapFiles.read(saved.getEditedImagePath()).getWidth());
    assertTrue(new File(EditorFiles.getThumbnailPath(activity, documentId)).exists());

    // Opened again, the saved image and history come back, also after the screen turns: the crop
    // can be undone.
    activity.openEditor(documentId);
    // recreate() stands for the screen turning. editorView may be null until the reopened document
    // has loaded, hence the null check in the wait.
    activity = controller.recreate().get();
    waitFor(() -> editorView() != null && editorView().getImageBitmapWidth() == 100);
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fragment_container_editor).getVisibility());
    assertTrue(activity.findViewById(ViewIds.undo).isEnabled());
    activity.findViewById(ViewIds.undo).performClick();
    waitFor(() -> editorView().getImageBitmapWidth() == 200);
  }

  @Test
  public void aCancelledCompareShowsTheEditedImageAgain() throws Exception {
    cropToTheLeftHalf();
    View compare = activity.findViewById(ViewIds.show_all_changes);
    touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
    // ACTION_CANCEL must end the compare just as ACTION_UP does.
    touch(compare, MotionEvent.ACTION_CANCEL, 1, 1);
    assertFalse(editorView().isShowingBeforeImage());
  }

  @Test
  public void doneClosesTheEditorTipAndPutsTheNewPhotoButtonBack() throws Exception {
    // A second, untouched launcher activity gives the new-photo button's resting position to
    // compare against.
    View startButton = newPhotoButton(Robolectric.buildActivity(EditorActivity.class).setup().get());
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    int startViews = content.getChildCount();
    // The preferences live as long as the process, which these tests share.
    com.ixneren.photosuite.PhotoSuitePrefs.getInstance(activity).reset();
    cropToTheLeftHalf();
    assertEquals("the compare tip and its button", startViews + 2, content.getChildCount());
    View button = newPhotoButton(activity);
    // While the tip shows, the new-photo button sits elsewhere.
    assertFalse(button.getLeft() == startButton.getLeft());

    done();
    // Advances the main looper clock by 150 ms so the delayed removal of the tip, and the button's
    // return, run.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
    assertEquals(startViews, content.getChildCount());
    assertEquals(startButton.getLeft(), button.getLeft());
    assertEquals(startButton.getTop(), button.getTop());
  }

  private static View newPhotoButton(Activity launcher) {
    ViewGroup container = (ViewGroup) launcher.findViewById(ViewIds.fab_container);
    return container.getChildAt(container.getChildCount() - 1);
  }

  @Test
  public void exportToPngAndShareThenSaveToGallery() throws Exception {
    cropToTheLeftHalf();
    // RoboMenuItem with the share id invokes the menu handler directly.
    activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.menu_share_photo));
    // Export runs in the background, and the share dialog appears only once it is written.
    waitFor(() -> activity.shareDialog != null);
    File[] exported = new File(EditorFiles.getExportDir(activity, documentId)).listFiles();
    assertEquals(1, exported.length);
    // The exported file name ends with "_" followed by the document id and ".png".
    assertTrue(exported[0].getName().endsWith("_" + documentId + ".png"));
    assertEquals(100, android.graphics.BitmapFactory.decodeFile(exported[0].getPath()).getWidth());

    // The share targets are the first GridView found in the window's view tree.
    GridView targets = findGrid(activity.getWindow().getDecorView());
    assertNotNull(targets);
    // Target 0 saves to the gallery. Target 1, further down, is "Share with us".
    targets.performItemClick(null, 0, 0);
    assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());

    // "Share with us" asks first, then writes an e-mail with the photo.
    targets.performItemClick(null, 1, 0);
    android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    Intent email = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, email.getAction());
  }

  @Test
  public void withoutTheStoragePermissionSharingAsksForIt() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    cropToTheLeftHalf();
    activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.menu_share_photo));
    // Without the permission, share requests it and stops there.
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // list() returns an array, so the export folder exists, but nothing is written to it.
    assertEquals(0, new File(EditorFiles.getExportDir(activity, documentId)).list().length);
    assertEquals(null, activity.shareDialog);
  }

  @Test
  public void anEditStartedByAnotherAppReturnsTheResult() throws Exception {
    // With the EDIT source, share returns the exported image to the caller instead of opening the
    // share dialog.
    activity.intentSource = EditorIntentSource.EDIT;
    cropToTheLeftHalf();
    activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.menu_share_photo));
    waitFor(() -> activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("com.ixneren.faceeditor.RESULT_ACTION", result.getAction());
    // After the result is returned, intentSource is reset to MAIN.
    assertEquals(EditorIntentSource.MAIN, activity.intentSource);
    String exported = new File(EditorFiles.getExportDir(activity, documentId)).listFiles()[0].getPath();
    // The exported file is passed to the media scanner.
    assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(exported));
  }

  @Test
  public void pluginHelpShowsItsPageAndAMissingVideoPage() throws Exception {
    ViewGroup toolbar = (ViewGroup) activity.findViewById(ViewIds.main_toolbar);
    // The first time Crop opens, it shows its help pager over the tool.
    toolbar.getChildAt(0).findViewById(ViewIds.icon).performClick();
    idle();
    View help = activity.findViewById(ViewIds.help_pager_container);
    assertEquals(View.VISIBLE, help.getVisibility());
    ViewPager pager = (ViewPager) activity.findViewById(ViewIds.help_pager);
    // Two help pages: the text page, and a video page whose video is missing.
    assertEquals(2, pager.getAdapter().getCount());
    assertTrue(((TextView) pager.getChildAt(0)).getText().toString().startsWith("Drag a corner"));
    pager.setCurrentItem(1);
    idle();
    View missing = pager.findViewById(ViewIds.no_video_text_view);
    assertEquals(View.VISIBLE, missing.getVisibility());
    // Back closes the help first, leaving the tool open.
    activity.onBackPressed();
    assertEquals(View.GONE, help.getVisibility());
    assertTrue("back closed the help, not the tool", editorView().getActivePlugin() instanceof CropPlugin);

    // Shown once: the second time the tool opens, the help stays closed.
    done();
    toolbar.getChildAt(0).findViewById(ViewIds.icon).performClick();
    idle();
    assertEquals(View.GONE, help.getVisibility());
  }

  /** Taps the floating done button, the overlay added last to its container. */
  private void done() {
    ViewGroup container = (ViewGroup) activity.findViewById(ViewIds.fab_container);
    // The idle runs whatever the click posted, such as closing the tool or the editor.
    container.getChildAt(container.getChildCount() - 1).performClick();
    idle();
  }

  /** The bitmaps of the undo folder, spread over its buckets. */
  private static int countFiles(File dir) {
    int count = 0;
    // The count goes one level deep: the entries of each bucket, summed. Files directly in the
    // undo folder would be taken for buckets.
    for (File bucket : dir.listFiles()) {
      count += bucket.list().length;
    }
    return count;
  }

  /**
   * A depth-first search in child order that returns the first GridView, or null if the tree has
   * none.
   */
  private static GridView findGrid(View view) {
    if (view instanceof GridView) {
      return (GridView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        GridView found = findGrid(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
