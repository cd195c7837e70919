package com.cyleno.mediation;

/**
 * Ad callbacks, from the network adapters to the mediation and from the mediation to the app.
 */
public interface AdListener {

  void onClicked();

  void onDismissed();

  void onFailedToLoad(AdError error);

  /** @param partnerId the name of the adapter that loaded the ad */
  void onLoaded(String partnerId);
}
