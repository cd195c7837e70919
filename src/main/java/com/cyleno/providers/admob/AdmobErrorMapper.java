/*
 * Translates AdMob's integer load-failure codes into the mediation AdError enum for both AdMob
 * providers. The four known codes map one to one, for example ERROR_CODE_NETWORK_ERROR to
 * NETWORK_ERROR. Any other value becomes UNKNOWN.
 */
package com.cyleno.providers.admob;

import com.google.android.gms.ads.AdRequest;
import com.cyleno.mediation.AdError;

public class AdmobErrorMapper {

    static AdError toAdError(int errorCode) {

        AdError adError;

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                adError = AdError.INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                adError = AdError.INVALID_REQUEST;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                adError = AdError.NETWORK_ERROR;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                adError = AdError.NO_FILL;
                break;
            default:
                adError = AdError.UNKNOWN;
                break;
        }

        return adError;
    }
}
