/*
 * Translates an Amazon AdError's code into the mediation AdError enum. NETWORK_ERROR and
 * NETWORK_TIMEOUT both become NETWORK_ERROR, REQUEST_ERROR becomes INVALID_REQUEST, INTERNAL_ERROR
 * and NO_FILL map directly, and any other code becomes UNKNOWN.
 */
package com.cyleno.providers.amazon;

import com.cyleno.mediation.AdError;

public class AmazonErrorMapper {

    static AdError toAdError(com.amazon.device.ads.AdError error) {

        AdError adError;

        switch (error.getCode()) {
            case NETWORK_ERROR:
                adError = AdError.NETWORK_ERROR;
                break;
            case INTERNAL_ERROR:
                adError = AdError.INTERNAL_ERROR;
                break;
            case NETWORK_TIMEOUT:
                adError = AdError.NETWORK_ERROR;
                break;
            case REQUEST_ERROR:
                adError = AdError.INVALID_REQUEST;
                break;
            case NO_FILL:
                adError = AdError.NO_FILL;
                break;
            default:
                adError = AdError.UNKNOWN;
                break;
        }

        return adError;
    }
}
