package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain SDK, which can't be had here. Only the members the project calls.
 */
public class AppBrain {
  public static void init(Context context) {
    Log.i("AppBrainStandIn", "init");
  }
}
