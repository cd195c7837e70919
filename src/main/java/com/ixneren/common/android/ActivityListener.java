/*
 * Callback contract for activity lifecycle events: creation, content view attachment, start and
 * stop.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;

public interface ActivityListener {
  void onActivityCreated(Activity activity);
  void onViewAttached(View contentView);
  void onStart();
  void onStop();
}
