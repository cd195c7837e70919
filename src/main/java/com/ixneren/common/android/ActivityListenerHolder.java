/*
 * Provides an ActivityListener whose four callbacks do nothing; getListener always returns that
 * same static instance, so callers can invoke lifecycle hooks without null checks.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;

public class ActivityListenerHolder {

  private static ActivityListener defaultListener = new ActivityListener() {
    @Override
    public void onActivityCreated(Activity activity) {
    }
    
    @Override
    public void onViewAttached(View contentView) {
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onStop() {
    }
  };
  
  public static ActivityListener getListener() {
    return defaultListener;
  }
}
