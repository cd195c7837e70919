/*
 * Runs one ads refresh on AdsManager's single-thread executor. It loads the configuration, keeps
 * the offers relevant to this app and downloads their images into the cache directory. It then
 * serializes the result there, and only after that publishes it as manager.ads. On success it
 * resets the retry delay to 30 s and records last_refresh_time, which AdsManager.refreshAds
 * compares against one day. On failure, onPostExecute posts a fresh task through a Handler and
 * doubles the delay, so retries wait 30 s, 60 s, 120 s and so on until one succeeds.
 */
package com.ixneren.ads.lib;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixneren.common.DurationFormatter;
import com.ixneren.common.FileUtils;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.HttpDownloader;
import com.ixneren.common.android.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Loads Ads configuration file NOTE: Should be executed using
 * executeOnExecutor(executor) AdsManager.executor Not thread safe.
 */
public class AdsDownloadTask extends AsyncTask<Void, Void, Boolean> {
  final AdsManager manager;

  public AdsDownloadTask(AdsManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return downloadAds(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }

  protected Boolean downloadAds(Void... params) {
    Logger2.logError("IxnerenAds", "Starting ads background task.");
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

    AdsConfigLoader loader = new AdsConfigLoader();
    boolean successful = true;
    try {
      AdsConfiguration config = loader.loadConfiguration(manager.context);
      String appVersionString = ActivityViews.getPackageName(manager.context);
      AvailableAds relevantAds = AvailableAds.getRelevantAds(config, appVersionString,
          manager.offerFilter);
      // The offers get local image paths before serializing, so the cache refers to downloaded
      // files. An IOException from any single image aborts the whole refresh and leaves
      // manager.ads unchanged.
      downloadOfferImages(relevantAds.getOffers());
      String cacheDirectory = ActivityViews.getCacheDirectory(manager.context).getAbsolutePath();
      relevantAds.serialize(cacheDirectory);
      // Assigned only after every earlier step succeeded, so any failure keeps the previously
      // loaded ads in place.
      manager.ads = relevantAds;

      manager.retryDelayMillis = 30000L;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(manager.context);
      SharedPreferences.Editor edit = prefs.edit();
      edit.putLong("last_refresh_time", System.currentTimeMillis());
      edit.apply();
      Logger2.logError("IxnerenAds", "Finished successfully.");
    } catch (IOException io) {
      Logger2.logError("IxnerenAds", "error downloading ads to cache: ", io);
      successful = false;
    } catch (Throwable t) {
      Logger2.logError("IxnerenAds", "UNEXPECTED error downloading ads to cache: ", t);
      successful = false;
    }
    return successful;
  }

  /**
   * Example: the first failure posts a retry after 30000 ms and leaves retryDelayMillis at 60000;
   * a second failure waits 60000 and leaves 120000.
   */
  protected void handleResult(Boolean successful) {
    if (!successful) {
      Logger2.logError2(
          "IxnerenAds",
          "will retry in: "
              + DurationFormatter.formatShortDuration(Locale.US, manager.retryDelayMillis));
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          // Each retry builds a new task, because an AsyncTask instance can be executed only once.
          try {
            (new AdsDownloadTask(manager)).executeOnExecutor(AdsManager.executor);
          } catch (Throwable t) {
            Logger2.logError("IxnerenAds", "Error running download task:", t);
          }
        }
      }, manager.retryDelayMillis );
      manager.retryDelayMillis*=2;
    }
  }

  /**
   * Downloads the images for the offer
   * 
   * @param offers
   * @throws IOException
   */
  private void downloadOfferImages(List<Offer> offers) throws IOException {
    // Both image fields get the same treatment. A non-empty URL is replaced by the local path that
    // downloadImage returns; a null or empty one is left as it is.
    for (Offer offer : offers) {
      Logger2.logError("IxnerenAds", "Downloading: " + offer.getId() + " images.");
      String url;

      url = offer.getImageUrl();
      if (!TextUtils.isNullOrEmpty(url)) {
        String localFile = downloadImage(url);
        offer.setImageUrl(localFile);
      }

      url = offer.getFullScreenUrl();
      if (!TextUtils.isNullOrEmpty(url)) {
        String localFile = downloadImage(url);
        offer.setFullScreenUrl(localFile);
      }

    }
  }

  /**
   * If it is not already downloaded or exists
   * 
   * @param urlString
   *          the url to download from
   * @return the local file name
   */
  private String downloadImage(String urlString) throws IOException {
    // The cached file name comes from the URL through FileUtils.urlToFileName. The same URL
    // therefore maps to the same file and is downloaded only once across refreshes, and an
    // existing file is reused without checking its contents. Returns null only for a null or empty
    // URL, which downloadOfferImages already excludes.
    String localFile = null;
    if (TextUtils.isNullOrEmpty(urlString)) {
      Logger2.logError("IxnerenAds", "skipping null download urlString");
    } else {
      String cacheDirectory = ActivityViews.getCacheDirectory(manager.context).getAbsolutePath();
      localFile = FileUtils.joinPath(cacheDirectory, new String[]{FileUtils.urlToFileName(urlString)});
      File f = new File(localFile);
      if (f.exists()) {
        Logger2.logError("IxnerenAds", "skipping existing cached image for: " + urlString);
      } else {
        HttpDownloader.downloadToFile(urlString, localFile);
      }
    }

    return localFile;
  }
}
