/*
 * Ignores the broadcast's contents and starts CleanUpService under a wake lock, which the service
 * releases through completeWakefulIntent when it finishes.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class CleanUpReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent serviceIntent = new Intent(context, CleanUpService.class);
    startWakefulService(context, serviceIntent);
  }
}
