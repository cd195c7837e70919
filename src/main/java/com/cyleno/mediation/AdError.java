package com.cyleno.mediation;

/**
 * Why an ad failed to load, the same for every network.
 */
public enum AdError {
  UNKNOWN, INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL, LOAD_TOO_FREQUENTLY, SERVER_ERROR
}
