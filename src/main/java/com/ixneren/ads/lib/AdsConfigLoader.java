/*
 * Fetches the ads configuration text through RemoteTextFile and parses it with Gson into an
 * AdsConfiguration. The URL is the remote-config base URL joined with the remote-config file name,
 * unless the static useStaging flag swaps in a fixed staging URL. A parse failure deletes the
 * local copy and throws AdsConfigException, which carries the URL and the raw text. An IOException
 * from reading the file goes straight to the caller.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.FeatureGate;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.common.android.RemoteTextFile;

import java.io.IOException;

public class AdsConfigLoader {
  
  private static final String TAG = AdsConfigLoader.class.getSimpleName();
  
  /**
   * Read once when the class loads, so a later change to the feature gate does not affect this
   * loader.
   */
  static boolean useStaging = FeatureGate.isFeatureEnabled();

  public AdsConfiguration loadConfiguration(Context context)
      throws AdsConfigException, IOException {
    
    RemoteConfigManager rm = RemoteConfigManager.getInstance();
    String adsFileName = rm.getString("ixnerenAds_filename");
    
    String baseUrl = rm.getString("ixnerenAds_baseUrl");
    String configFileUrlString = FileUtils.joinPath(baseUrl, new String[]{adsFileName});
    
    if (useStaging) {
      configFileUrlString = "https://ads-config-staging.example/ads_v6_staging.cfg";
    }
    
    // Works out to 3,153,600,000,000 ms, which is 100 years of 365 days; the leading 1000L keeps
    // the product in long arithmetic.
    long validFor = 1000L*60*60*24*365*100; // mean forever. probably
    
    // The local copy is kept in the app files directory under the file name taken from the URL.
    RemoteTextFile file = new RemoteTextFile(context, FileUtils.getFileName(configFileUrlString), validFor,
        context.getFilesDir().getAbsolutePath(), configFileUrlString, null);
    file.setUserAgent(ActivityViews.getUserAgent(context, null));
    
    Logger2.logError(TAG, "reading config file: " + configFileUrlString);
    
    String rawContent = file.getContents();
    Gson gson = new Gson();
    AdsConfiguration result;
    
    try {
      result = gson.fromJson(rawContent, AdsConfiguration.class);
    } catch (Throwable t) {
      Logger2.logError(TAG, "bad configuration: " + rawContent, t);
      file.deleteLocalCopy();
      
      throw new AdsConfigException(t.getLocalizedMessage() + " url: " + configFileUrlString
          +"\nConfig file:" + rawContent);
    }
    
    return result;
  }

}
