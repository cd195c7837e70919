// Stand-in for Firebase Cloud Messaging, which can't be had here; only the members the project calls.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase message: its data pairs, built with the Builder.
 */
public class RemoteMessage {
  private final Map<String, String> data;

  private RemoteMessage(Map<String, String> data) {
    this.data = data;
  }

  public Map<String, String> getData() {
    return data;
  }

  public static class Builder {
    private final Map<String, String> data = new HashMap<String, String>();

    public Builder(String to) {
    }

    public Builder addData(String key, String value) {
      data.put(key, value);
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(new HashMap<String, String>(data));
    }
  }
}
