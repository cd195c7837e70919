/*
 * Robolectric tests of the mouth picker, the object picker and the settings screen, each started
 * on its own after setUp resets state through Scenes and runs the launcher once. The pickers are
 * checked by clicking a grid item and reading the result they finish with. Settings are checked by
 * clicking the toggles and reading AppPrefs straight afterwards.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ixneren.talkingfriends.mouth.TeethType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mouth and object pickers and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

  @Before
  public void setUp() throws Exception {
    Scenes.newProcess();
    Robolectric.buildActivity(MainActivity.class).setup();
  }
  @After
  public void endProcess() throws Exception {
    Scenes.endProcess();
  }


  @Test
  public void theMouthPickerReturnsTheMouthAndTheChosenTeeth() {
    SelectMouthActivity activity = Robolectric.buildActivity(SelectMouthActivity.class).setup().get();
    GridView grid = (GridView) activity.findViewById(R.id.grid_view);
    // One cell for each mouth in MouthType.MOUTHS.
    assertEquals(MouthType.MOUTHS.size(), grid.getAdapter().getCount());

    // Teeth are chosen before the mouth; the click at position 2 then finishes with RESULT_OK,
    // "obama" under "mn" and the bunny teeth value under "tid".
    activity.findViewById(R.id.teeth_bunny).performClick();
    // A null view is enough here, since the result is read from the position.
    grid.performItemClick(null, 2, 0);
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("obama", result.getStringExtra("mn"));
    assertEquals(TeethType.BUNNY.getValue(), result.getIntExtra("tid", 0));
  }

  @Test
  public void theObjectPickerReturnsTheObjectsName() {
    SelectObjectActivity activity = Robolectric.buildActivity(SelectObjectActivity.class).setup().get();
    GridView grid = (GridView) activity.findViewById(R.id.grid_view);
    // One cell for each entry in Animation2.animations; a click at position 1 returns that entry's
    // name under "on".
    assertEquals(Animation2.animations.size(), grid.getAdapter().getCount());
    grid.performItemClick(null, 1, 0);
    assertEquals(Animation2.animations.get(1).getName(),
        shadowOf(activity).getResultIntent().getStringExtra("on"));
  }

  @Test
  public void settingsAreSavedAtOnce() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // The hardware-acceleration row is visible, and the version label starts with "v".
    assertEquals(View.VISIBLE, activity.findViewById(R.id.hw_acceleration_layout).getVisibility());
    assertTrue(((TextView) activity.findViewById(R.id.settings_version)).getText().toString().startsWith("v"));
    CompoundButton acceleration = (CompoundButton) activity.findViewById(R.id.enable_acceleration);
    CompoundButton stamp = (CompoundButton) activity.findViewById(R.id.show_video_stamp);
    AppPrefs prefs = AppPrefs.getInstance(activity);
    // The acceleration switch shows the inverse of the UHD recorder flag, while the stamp switch
    // matches the save-video setting.
    assertEquals(!prefs.isUhdMediaRecorder(), acceleration.isChecked());
    assertEquals(prefs.isSaveVideoSetting(), stamp.isChecked());
    boolean stampBefore = stamp.isChecked();
    // Each click must write to AppPrefs at once, with no separate save step, flipping both values.
    acceleration.performClick();
    stamp.performClick();
    assertEquals(acceleration.isChecked(), !prefs.isUhdMediaRecorder());
    assertEquals(!stampBefore, prefs.isSaveVideoSetting());
  }
}
