/*
 * Shows the available animations in a grid, returns the tapped one's name to the caller under
 * "on", then closes. Ads and analytics sessions follow the activity lifecycle.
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

import java.util.ArrayList;

public class SelectObjectActivity extends android.support.v7.app.AppCompatActivity {
  ArrayList<Animation2> objects = new ArrayList<Animation2>();

  int itemWidth;
  int padding;

  private AdBanner adController;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_select_object);

    // The item width and the 3 dp padding are worked out once here and kept on the activity.
    itemWidth = (int) this.getResources()
        .getDimension(R.dimen.object_gallery_item_width);

    padding = (int) DensityUtils.dpToPx(this, 3f); 

    // Copies the animation list so that grid positions index into this list.
    for (Animation2 ot : Animation2.animations) {
      objects.add(ot);
    }

    GridView gridView = (GridView) findViewById(R.id.grid_view);
    gridView.setAdapter(new ObjectAdapter(this));

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, final int position,
          long id) {
        Intent intent = new Intent();
        // The result carries only the name; leaving by back or home finishes without setting an OK
        // result.
        intent.putExtra("on", objects.get(position).getName());
        setResult(RESULT_OK, intent);
        finish();

      }
    });

    // The banner is created last, after the grid is set up, and the lifecycle methods below expect
    // it to be non-null.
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
    // The ad banner pauses before the activity pauses, and in onDestroy it is destroyed after it.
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

}
