package com.ixneren.ads.lib;

/**
 * Decides which offers are dropped: accept returns true for an offer that must not be shown.
 */
interface OfferFilter {
  boolean accept(Offer offer);
}
