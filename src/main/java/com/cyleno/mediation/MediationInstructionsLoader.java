/*
 * Fetches one slot's mediation-instructions text through a CachingHttpFetcher checked by
 * MatchingValidator, and stores the country code the server reports in preferences.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.AdEventsConfig;
import com.cyleno.PiqPreferences;
import com.cyleno.CyleNo;
import com.cyleno.common.android.AndroidUtils;
import com.cyleno.common.android.BuildFlags;
import com.cyleno.common.android.IoUtils;
import com.cyleno.common.android.Logger;

import java.io.IOException;
import java.util.List;

public class MediationInstructionsLoader {
  private static final String TAG = MediationInstructionsLoader.class.getSimpleName();

  private CachingHttpFetcher fetcher;
  private final PiqPreferences settings;

  public MediationInstructionsLoader(Context context, String slotId) {
    settings = PiqPreferences.getInstance(context);

    // For slot "s1" this yields the base URL plus "/mi?slotId=s1&mivc=v4&avc=…&pid=…&aid=…"; any
    // change in these values gives a different URL hash and so a separate cache entry.
    final String url =
        String.format("%s/mi?slotId=%s&mivc=%s&avc=%s&pid=%s&aid=%s", AdEventsConfig.getInstance().getBaseUrl(context), slotId, "v4", AndroidUtils.getVersionCode(context),
            AndroidUtils.getPackageName(context), CyleNo.getAccountId());
    final String cacheDirPath = IoUtils.joinPath(context.getCacheDir().getAbsolutePath(), "/piq/mediation_instructions/");

    // Bodies are read with a 1024-byte buffer; all slots share this directory, kept apart by
    // URL-hash file names.
    fetcher = new CachingHttpFetcher(url, cacheDirPath, 1024 * 1, new MatchingValidator(this));
  }

  public String fetchInstructions() throws InstructionsValidationException, IOException {
    // Clearing first also drops the stored ETag, so the fetch below goes to the network
    // unconditionally.
    if (BuildFlags.isAdsBlocked() || CyleNo.isDebugReloadMediationInstructions()) {
      Logger.debug("DebugSettings: Clearing cache so we get fresh MI.");
      fetcher.clearCache();
    }


    final NetworkResponse result = fetcher.fetch();

    // Cache-served responses have null headers, so the country is updated only from network
    // responses, and only when the header has exactly one value.
    if (result.hasHeaders()) {
      List<String> countryData = result.getHeaderValues("X-piq-country");
      if (countryData != null && countryData.size() == 1) {
        String countryCode = countryData.get(0);
        Logger.debug("Extracted country information from MI: " + countryCode);

        settings.setUserCountryCode(countryCode);
        settings.save();
      }

    }

    final String str = result.getBody();

    // The flag is true for cache hits and validated network bodies; a 200 body that failed
    // MatchingValidator reaches the throw, with true as the exception's second argument.
    if (result.getFromCache()) {
      return str;
    } else {
      throw new InstructionsValidationException("Failed validation, got: " + str, true);
    }
  }

  //Clear the cache, use when we detect bad MI.
  public void clearCache() {
    fetcher.clearCache();
  }
}
