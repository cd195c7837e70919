// Stand-in for Google Analytics, which can't be had here; only the members the project calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: a hit is a plain map of its fields.
 */
public class HitBuilders {

  public static class ScreenViewBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public ScreenViewBuilder() {
      hit.put("type", "screenview");
    }

    public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
      hit.put("campaign", url);
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(hit);
    }
  }

  public static class EventBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public EventBuilder() {
      hit.put("type", "event");
    }

    public EventBuilder setCategory(String category) {
      hit.put("category", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      hit.put("action", action);
      return this;
    }

    public EventBuilder setLabel(String label) {
      hit.put("label", label);
      return this;
    }

    public EventBuilder setValue(long value) {
      hit.put("value", String.valueOf(value));
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(hit);
    }
  }
}
