/*
 * Lets the user pick a mouth from a grid and a teeth style from three buttons, then returns both
 * to the caller and closes. The buttons only record which teeth index is selected and highlight
 * it. A grid tap reads that index, puts the mouth name under "mn" and the teeth value under "tid"
 * in the result, and finishes.
 */
package com.ixneren.talkingfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.talkingfriends.mouth.TeethType;

import java.util.ArrayList;

public class SelectMouthActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
  /**
   * Parallel to mouthTypes: the button at position i selects the teeth type at position i, so both
   * arrays must keep the same length and order.
   */
  private static final int[] mouthButtonIds = {R.id.teeth_normal,
      R.id.teeth_bunny, R.id.teeth_missing};
  static final TeethType[] mouthTypes = new TeethType[] {TeethType.NORMAL, TeethType.BUNNY,
                TeethType.MISSING};

  ArrayList<MouthType> mouths = new ArrayList<MouthType>();

  int itemWidth;
  int padding;

  private AdBanner adController;

  int selectedIndex = 0;

  private View[] mouthButtons = new View[mouthButtonIds.length];

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_select_mouth);

    itemWidth = (int) this.getResources()
        .getDimension(R.dimen.object_gallery_item_width);

    padding = (int) DensityUtils.dpToPx(this, 3f);

    // Copies the predefined mouths so that grid positions index into this list.
    for (MouthType mt : MouthType.MOUTHS) {
      mouths.add(mt);
    }

    GridView gridView = (GridView) findViewById(R.id.grid_view);
    gridView.setAdapter(new MouthAdapter(this));

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, final int position,
          long id) {

        Intent intent = new Intent();
        intent.putExtra("mn", mouths.get(position).getName());
        // Uses whichever teeth button was chosen last, or NORMAL if none was tapped.
        intent.putExtra("tid", mouthTypes[selectedIndex].getValue());
        setResult(RESULT_OK, intent);
        finish();

      }
    });

    for (int i = 0; i < mouthButtonIds.length; i++) {
      mouthButtons[i] = findViewById(mouthButtonIds[i]);
      mouthButtons[i].setOnClickListener(this);
    }

    // Starts with the first teeth type highlighted.
    selectMouth(0);

    adController = AdBanner.create(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Report analytics
    AnalyticsFactory.getAnalytics().startSession(this);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Report analytics
    AnalyticsFactory.getAnalytics().endSession(this);
  }

  @Override
  public void onPause() {
    // The ad banner pauses before the activity's own pause, and in onDestroy it is destroyed after
    // it.
    adController.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    adController.resume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    adController.destroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onClick(View v) {
    // Finds the tapped teeth button by identity; clicks from any other view do nothing.
    for (int i = 0; i < mouthButtons.length; i++) {
      if (v == mouthButtons[i]) {
        selectMouth(i);
        break;
      }
    }
  }

  private void selectMouth(int index) {
    selectedIndex = index;
    updateButtonStates();
  }

  private void updateButtonStates() {
    for (int i = 0; i < mouthButtons.length; i++) {
      View view = mouthButtons[i];
      // The selected button gets a flat pressed colour and the others get the normal button
      // background.
      if (i == selectedIndex) {
        view.setBackgroundResource(R.color.teeth_button_pressed);
      } else {
        view.setBackgroundResource(R.drawable.background_teeth_button);
      }
    }
  }

}
