/*
 * Translates Facebook SDK error codes into mediation AdError values through a fixed switch: 1000,
 * 1001, 1002, 2000 and 2001 each get their own value, so 1001 gives NO_FILL.
 */
package com.cyleno.providers.facebook;

import com.cyleno.mediation.AdError;

public class FacebookErrorMapper {

    public static AdError mapErrorCode(int fbErrorCode) {
        AdError adError;

        switch (fbErrorCode) {
            case 1000:
                adError = AdError.NETWORK_ERROR;
                break;
            case 1001:
                adError = AdError.NO_FILL;
                break;
            case 1002:
                adError = AdError.LOAD_TOO_FREQUENTLY;
                break;
            case 2000:
                adError = AdError.SERVER_ERROR;
                break;
            case 2001:
                adError = AdError.INTERNAL_ERROR;
                break;
            // Any other code, such as 1500, becomes UNKNOWN.
            default:
                adError = AdError.UNKNOWN;
                break;
        }

        return adError;

    }

}
