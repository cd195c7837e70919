/*
 * Robolectric tests of the launcher, each run on state that Scenes.newProcess resets and
 * Scenes.endProcess tears down. They check the gallery grid, the intents the launcher starts for
 * the editor, the photo picker and settings, the options menu, and what it writes through
 * FileStorage. The grid helper measures and lays out the GridView by hand at 480x800, so that
 * getChildAt returns cells that can be inspected and clicked.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.photopicker.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher: the gallery of saved characters, opening one, a new one from a picked photo,
 * deleting the selected ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

  @Before
  public void newProcess() throws Exception {
    Scenes.newProcess();
  }
  @After
  public void endProcess() throws Exception {
    Scenes.endProcess();
  }


  private GridView grid(Activity activity) {
    GridView grid = (GridView) activity.findViewById(R.id.grid_view);
    // Exact specs force a 480x800 size whatever the window is; calling the helper again after a
    // data change lays the cells out anew.
    grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 480, 800);
    return grid;
  }

  @Test
  public void galleryShowsSavedCharactersAndATapOpensTheEditor() throws Exception {
    // One saved scene with a thumbnail gives the gallery one cell; its width must equal
    // galleryItemSize, and its selection mark starts invisible.
    String id = Scenes.save();
    FileStorage.saveThumbnail(Scenes.context(), id, Scenes.photo());

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    GridView grid = grid(activity);
    assertEquals(1, grid.getAdapter().getCount());
    View cell = grid.getChildAt(0);
    assertEquals(activity.galleryItemSize, cell.getLayoutParams().width);
    assertEquals(View.INVISIBLE, cell.findViewById(R.id.selected).getVisibility());

    // A tap on cell 0 must start DrawActivity with that scene's id under "did".
    grid.performItemClick(cell, 0, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(DrawActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(id, started.getStringExtra("did"));
  }

  @Test
  public void startUpSetsAnalyticsAndTheShareFlag() {
    // Setup alone must create the analytics object and turn on the shareEnabled remote flag.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertNotNull(com.ixneren.common.android.AnalyticsFactory.getAnalytics());
    assertTrue(RemoteConfigManager.getInstance().getBoolean("shareEnabled"));
  }

  @Test
  public void aPickedPhotoBecomesANewCharacter() throws Exception {
    // Writes the test photo as a JPEG at quality 90 into the cache, to be returned as the picker's
    // chosen image.
    File picked = new File(Scenes.context().getCacheDir(), "picked.jpg");
    try (FileOutputStream out = new FileOutputStream(picked)) {
      Scenes.photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The new-item menu entry must open PhotoPickerActivity for a result.
    shadowOf(activity).clickMenuItem(R.id.menu_new);
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

    ArrayList<String> images = new ArrayList<String>();
    images.add(picked.getAbsolutePath());
    // The picker's result lists image paths under "images"; the launcher then starts the editor on
    // a new scene id, whose saved photo is 240 px wide with scale 0.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("images", images));

    Intent started = shadowOf(activity).getNextStartedActivity();
    String id = started.getStringExtra("did");
    Bitmap saved = BitmapFactory.decodeFile(FileStorage.getImagePath(activity, id));
    assertEquals(240, saved.getWidth());
    assertEquals(0f, FileStorage.loadScene(activity, id).getScale(), 0f);
  }

  @Test
  public void longTapSelectsAndDeleteRemovesTheSelectedCharacters() throws Exception {
    Scenes.save();
    Scenes.save();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    GridView grid = grid(activity);
    assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_delete).isVisible());

    // The long click is called straight through the listener at position 1; idling the looper lets
    // the menu refresh, after which the delete entry shows.
    grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_delete).isVisible());
    // Lays the grid out again so the cells show the new selection mark.
    grid(activity);
    assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.selected).getVisibility());
    // Item 0 is the unselected scene, which delete must keep.
    String kept = (String) grid.getAdapter().getItem(0);

    // Delete must remove the selected scene from both the adapter and storage, leaving exactly
    // one.
    shadowOf(activity).clickMenuItem(R.id.menu_delete);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, grid.getAdapter().getCount());
    assertEquals(kept, grid.getAdapter().getItem(0));
    assertEquals(1, FileStorage.listSceneIds(activity).size());
  }

  @Test
  public void settingsOpenFromTheMenu() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
