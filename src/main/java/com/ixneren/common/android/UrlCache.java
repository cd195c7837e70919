/*
 * Downloads a batch of URLs into a directory the caller chooses, working on a background thread.
 * It reuses files already in place or held in a shared images_cache directory under the given
 * root. Non-http URLs pass through unchanged. The rest are resolved from existing files or queued
 * on a fixed-size pool for HttpDownloader. Once the pool ends or the time limit passes, results
 * follow the caller's list order and go to the DownloadListener on that background thread.
 */
package com.ixneren.common.android;

import com.ixneren.common.DurationFormatter;
import com.ixneren.common.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UrlCache {

  static final String TAG = UrlCache.class.getSimpleName();

  /**
   * Stays null if the cache directory cannot be created. getCachedFile then returns null, so no
   * cached copy is read.
   */
  private File cacheDir = null;

  public UrlCache(File cacheRoot) {
    try {
      String cacheDirPath = FileUtils.joinPath(cacheRoot.getAbsolutePath(), new String[] { "images_cache/" });
      FileUtils.createDirectory(cacheDirPath, true);
      cacheDir = new File(cacheDirPath);
    } catch(Throwable t) {
      Logger.getSink().logError(t);
    }
  }

  /**
   * @param basePath The onDownloadsFinished method passes back the full path to each
   *  file as: basePath + urlHash.ext
   */
  public void downloadAll(final List<String> urls,
                            final String basePath,
                            final int maxConcurrentDownloads,
                            final long maxDurationMs,
                            final DownloadListener listener) {
    new Thread() {
      @Override
      public void run() {

        // The set drops duplicate URLs so each is handled once. The original list is still used
        // when building results.
        final Set<String> pendingUrls = new HashSet<>(urls);

        Logger2.logError(TAG, "Starting async download. for: " + pendingUrls.size()
                          + " unique urls.  Concurrent: " + maxConcurrentDownloads
                          + " timeout: " + DurationFormatter.formatShortDuration(Locale.getDefault(), maxDurationMs)
                          + " basePath: " + basePath);

        final Map<String, String> completedPaths = Collections.synchronizedMap(new HashMap<String, String>(pendingUrls.size()));
        // Starts with every unique URL marked as failed. Each success removes its URL, so whatever
        // remains at the end is the failure list.
        final List<String> failedUrls = Collections.synchronizedList(new ArrayList<String>(pendingUrls));

        ExecutorService pool = Executors.newFixedThreadPool(maxConcurrentDownloads);
        for (final String url : pendingUrls) {
          // The prefix check ignores case. Local paths and other non-http values are reported as
          // their own result.
          if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
            Logger2.logError(TAG, "Moving non-http URL to completed list: " + url);
            completedPaths.put(url, url);
            failedUrls.remove(url);
            continue;
          }
          
          if (completedPaths.containsKey(url)) {
            Logger2.logError(TAG, "Already downloaded " + url);
            continue;
          }

          // The target file name is abs(hashCode) of the URL plus its extension, so the same URL
          // maps to the same file under basePath.
          final String path = getCacheFilePath(basePath, url);
          if (FileUtils.exists(path)) {
            Logger2.logError(TAG, "File already in place: " + url);
            completedPaths.put(url, path);
            failedUrls.remove(url);
            continue;
          }

          try {
            String cachedFile = getCachedFile(url);
            // A copy from the cache counts as complete without any network request. If the copy
            // fails, it is logged and the URL falls through to download.
            if ((cachedFile != null) && FileUtils.exists(cachedFile)) {
              FileUtils.copyFile(cachedFile, path);
              Logger2.logError(TAG, "File already in place: " + url);
              completedPaths.put(url, path);
              failedUrls.remove(url);
            }
          } catch(Throwable t) {
            Logger.getSink().logError(t);
            Logger2.logError(TAG, "Could not copy from cache: " + url, t);
          }

          // Checked again so that a URL already served from the cache is not queued.
          if (!FileUtils.exists(path)) {
            pool.execute(new Runnable() {
              @Override
              public void run() {
                try {
                  HttpDownloader.downloadToFile(url, path);
                  completedPaths.put(url, path);
                  failedUrls.remove(url);
                  Logger2.logError(TAG, "Successfully downloaded: " + url);

                  // The copy into the shared cache runs on its own thread, so the pool worker is
                  // freed for the next download. A failed copy does not change this result.
                  new Thread() {
                    @Override
                    public void run() {
                      try {
                        String cachedFile = getCachedFile(url);
                        FileUtils.copyFile(path, cachedFile);
                      } catch(Throwable t) {
                        Logger.getSink().logError(t);
                        Logger2.logError(TAG, "Could not copy to cache: " + url, t);
                      }
                    }
                  }.start();
                } catch (Throwable e) {
                  Logger.getSink().logError(e);
                  Logger2.logError(TAG, "Could not download URL: " + url, e);
                  // Deletes any partial file so a later call does not treat it as already in
                  // place.
                  FileUtils.deleteFile(path);
                }
              }
            });
          }
        }

        // Wait for the queued downloads, up to maxDurationMs
        pool.shutdown();
        try {
          // On timeout, shutdownNow interrupts running downloads. Any URLs still unfinished remain
          // in failedUrls.
          if (!pool.awaitTermination(maxDurationMs, TimeUnit.MILLISECONDS)) {
            Logger2.logError2(TAG, "Failed to download all URLs in: " + maxDurationMs + "ms, shutting down.");
            pool.shutdownNow();
          }
        } catch (InterruptedException e) {
          Logger2.logError(TAG, "interrupted: ", e);
        }

        // Compares against the unique count, because completedPaths is keyed by URL.
        boolean allSuccessful = completedPaths.size() == pendingUrls.size();
        Logger2.logError(TAG, "completed: allSuccessful? " + allSuccessful
                 + " completed (unique): " + completedPaths.size()
                 + " failed: " + failedUrls.size());

        List<DownloadResult> downloadResults = new ArrayList<>(urls.size());
        // Walks the original list, so duplicate URLs yield repeated results in the caller's order.
        // URLs without a completed path are left out.
        for (String url : urls) {
          String newUrl = completedPaths.get(url);
          if (newUrl != null) {
            boolean remote = url.toLowerCase(Locale.ENGLISH).startsWith("http");
            downloadResults.add(new DownloadResult(url, newUrl, remote));
          }
        }

        listener.onDownloadsFinished(allSuccessful, downloadResults, failedUrls);
      }
    }.start();
  }

  /**
   * Throws MalformedURLException when java.net.URL cannot parse the string. In downloadAll that
   * exception is caught, and the URL is downloaded instead.
   */
  final String getCachedFile(String url) throws MalformedURLException {
    if (cacheDir == null) {
      return null;
    } else {
      URL urlObj = new URL(url);
      String path = urlObj.getPath();
      // Cache name is abs(hashCode()) of the URL string, then "_", then the file name from the URL path.
      String fileName = String.valueOf(Math.abs(url.hashCode())) + "_" + FileUtils.getFileName(path);
      return FileUtils.joinPath(cacheDir.getAbsolutePath(), new String[] { fileName });
    }
  }

  /**
   * For example, a URL whose extension is png becomes basePath joined with the absolute hash plus
   * ".png". When FileUtils.getExtension returns an empty string, the hash alone is used.
   */
  public static String getCacheFilePath(String basePath, String url) {
    String extension = FileUtils.getExtension(url);
    return FileUtils.joinPath(basePath, new String[] { String.valueOf(Math.abs(url.hashCode()))
                                                          + (extension.isEmpty() ? "" : "." + extension) });
  }
}
