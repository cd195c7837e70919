// Stand-in for Firebase Cloud Messaging, which can't be had here; only the members the project calls.
package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for Firebase Cloud Messaging, which can't be had here: topic subscriptions are only
 * logged, and no message ever arrives from a server. Only the members the project calls.
 */
public class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public void subscribeToTopic(String topic) {
    Log.i("FirebaseMessagingStandIn", "subscribed to " + topic);
  }
}
