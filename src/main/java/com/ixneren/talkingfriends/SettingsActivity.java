/*
 * Settings screen whose two switches read and write AppPrefs, saving after each toggle, plus a
 * version label built from the version name and build date. The acceleration row appears only when
 * replay recording can use MediaCodec. An ad banner made in onCreate is paused, resumed and
 * destroyed along with the activity, and an analytics session runs from onStart to onStop.
 */
package com.ixneren.talkingfriends;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;

public class SettingsActivity extends AppCompatActivity {
  
  private AdBanner adManager;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_settings);
    
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setTitle(R.string.settings);
    
    // Requires that MediaCodec is not disabled in prefs and that the API level is 18 or higher;
    // otherwise the row is gone and takes no layout space.
    boolean isReplayRecordable = !AppPrefs.getInstance(this).isMediaCodecDisabled() && Build.VERSION.SDK_INT >= 18;

    findViewById(R.id.hw_acceleration_layout).setVisibility(isReplayRecordable ? View.VISIBLE : View.GONE);
    
    final AppPrefs prefs = AppPrefs.getInstance(this);
    CompoundButton enableAcceleration = (CompoundButton) findViewById(R.id.enable_acceleration);
    // The switch is inverted relative to the pref: checked means isUhdMediaRecorder is false, and
    // the listener stores the opposite of the new checked state.
    enableAcceleration.setChecked(!prefs.isUhdMediaRecorder());
    enableAcceleration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton check, boolean useHdRes) {
        prefs.setUhdMediaRecorder(!useHdRes);
        // Saving inside the listener persists every toggle right away rather than on leaving the
        // screen.
        prefs.save();
      }
    });
    
    CompoundButton showVideoStamp = (CompoundButton) findViewById(R.id.show_video_stamp);
    showVideoStamp.setChecked(prefs.isSaveVideoSetting());
    showVideoStamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton check, boolean saveVideo) {
        prefs.setSaveVideoSetting(saveVideo);
        prefs.save();
      }
    });
    
    String versionStr = "v" + ActivityViews.getVersionName(this)+
             " Built: "+ActivityViews.getBuildDate(this);
    ((TextView)(findViewById(R.id.settings_version))).setText(versionStr);
    
    adManager = AdBanner.create(this);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    AnalyticsFactory.getAnalytics().startSession(this);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    
    AnalyticsFactory.getAnalytics().endSession(this);
  }
  
  @Override
  public void onPause() {
    // The banner is paused before the superclass call and resumed after it, following the
    // activity's own order.
    adManager.pause();
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    adManager.resume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    adManager.destroy();
  }
}
