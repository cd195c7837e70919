/*
 * Keeps every offer by returning false, the value CompatibilityOfferFilter returns for offers it
 * keeps.
 */
package com.ixneren.ads.lib;

class UnfilteredOfferFilter implements OfferFilter {
  final AdsManager adsManager;

  UnfilteredOfferFilter(AdsManager adsManager) {
    this.adsManager = adsManager;
  }

  @Override
  public boolean accept(Offer offer) {
    return false;
  }
}
