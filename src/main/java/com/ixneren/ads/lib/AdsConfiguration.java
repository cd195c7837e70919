package com.ixneren.ads.lib;

import java.util.List;
import java.util.Map;

/**
 * The config file, read by Gson: every offer once, and per app identifier the offers each
 * placement shows, by id. An app with no entry of its own uses the "default" entry.
 */
public class AdsConfiguration {
  List<Offer> offers;
  Map<String, Placements> apps;

  /**
   * The offer ids of each placement, in display order.
   */
  static class Placements {
    String offerwallName;
    List<String> offerwall;
    List<String> fullScreen;
    List<String> incentivized;
  }

  Placements getPlacements(String appIdentifier) {
    Placements placements = null;
    if (apps != null) {
      placements = apps.get(appIdentifier);
      if (placements == null) {
        placements = apps.get("default");
      }
    }
    return placements;
  }
}
