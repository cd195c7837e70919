// Stand-in for Firebase Cloud Messaging, which can't be had here; only the members the project calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase messaging service: a plain service whose onMessageReceived is called
 * with the messages handed to it (none come from a server here).
 */
public class FirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
