/*
 * Builds the set of offers one app may show from the config file, and caches it as JSON.
 * getRelevantAds first keeps the offers the filter does not drop. It then cuts each placement's id
 * list down to ids of those kept offers, so every stored id resolves through getOfferById.
 * serialize and deserialize write and read that result in the given cache directory under one
 * fixed file name.
 */
package com.ixneren.ads.lib;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The offers this app may show, after filtering, with the ids each placement shows. It is cached
 * as JSON in the ads cache directory.
 */
public class AvailableAds {
  private static final String CACHE_FILE = "ixnerenAds.json";

  private List<Offer> offers = new ArrayList<Offer>();
  private String offerwallName;
  private List<String> offerwallOfferIds = new ArrayList<String>();
  private List<String> fullScreenOfferIds = new ArrayList<String>();
  private List<String> incentivizedOfferIds = new ArrayList<String>();

  /**
   * Gson fills the fields by name through the no-argument constructor, so a list absent from the
   * JSON stays empty.
   */
  public static AvailableAds deserialize(String cacheDir) throws IOException {
    String json = FileUtils.readFile(FileUtils.joinPath(cacheDir, CACHE_FILE));
    return new Gson().fromJson(json, AvailableAds.class);
  }

  public void serialize(String cacheDir) throws IOException {
    FileUtils.writeFile(FileUtils.joinPath(cacheDir, CACHE_FILE), new Gson().toJson(this));
  }

  /**
   * Keeps the offers the filter does not drop, and each placement's ids of those offers.
   */
  public static AvailableAds getRelevantAds(AdsConfiguration config, String appIdentifier,
      OfferFilter filter) {
    AvailableAds ads = new AvailableAds();
    if (config.offers != null) {
      for (Offer offer : config.offers) {
        // An accept result of true drops the offer; with offers A, B and C and only B accepted, A
        // and C are kept.
        if (!filter.accept(offer)) {
          ads.offers.add(offer);
        }
      }
    }
    // Placements are read after the offers are filtered, because keepKnown checks ids against the
    // kept offers.
    AdsConfiguration.Placements placements = config.getPlacements(appIdentifier);
    if (placements != null) {
      ads.offerwallName = placements.offerwallName;
      ads.offerwallOfferIds = ads.keepKnown(placements.offerwall);
      ads.fullScreenOfferIds = ads.keepKnown(placements.fullScreen);
      ads.incentivizedOfferIds = ads.keepKnown(placements.incentivized);
    }
    return ads;
  }

  /**
   * A null list gives an empty one, and order and repeats stay; with only A kept, [A, C, A]
   * becomes [A, A].
   */
  private List<String> keepKnown(List<String> ids) {
    List<String> result = new ArrayList<String>();
    if (ids != null) {
      for (String id : ids) {
        if (getOfferById(id) != null) {
          result.add(id);
        }
      }
    }
    return result;
  }

  public List<Offer> getOffers() {
    return offers;
  }

  public Offer getOfferById(String id) {
    for (Offer offer : offers) {
      if (offer.getId().equals(id)) {
        return offer;
      }
    }
    return null;
  }

  public boolean hasOfferWall() {
    return !offerwallOfferIds.isEmpty();
  }

  public boolean hasFullScreenOffers() {
    return !fullScreenOfferIds.isEmpty();
  }

  public boolean hasIncentivizedDownloadOffers() {
    return !incentivizedOfferIds.isEmpty();
  }

  public List<String> getOfferwallOfferIds() {
    return offerwallOfferIds;
  }

  public String getOfferwallName() {
    return offerwallName;
  }

  public List<String> getFullScreenOfferIds() {
    return fullScreenOfferIds;
  }

  public List<String> getIncentivizedOfferIds() {
    return incentivizedOfferIds;
  }
}
