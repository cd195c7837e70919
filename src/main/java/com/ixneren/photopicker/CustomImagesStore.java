/*
 * Keeps a local copy of a content item's manifest JSON, downloading it on first use and checking
 * it before returning it. The local file lives under the content server directory and is named
 * after the descriptor name that SearchQueryStore gives for the content id; it is fetched from
 * custom_images/contentId under the base URL. Any failure deletes the local copy, so the next call
 * downloads it again.
 */
package com.ixneren.photopicker;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Downloader;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ResultCallback;

import java.io.IOException;
import java.util.regex.Pattern;

public class CustomImagesStore {
  static final String TAG = CustomImagesStore.class.getSimpleName();

  public static String getCustomImagesDir(String CustomImagesBaseUrl, String contentId) {
    return FileUtils.joinPath(CustomImagesBaseUrl, "custom_images", contentId);
  }

  /**
   * Returns the manifest json from the local copy, downloading it first if it was not found.
   * Returns null if the manifest could not be read.
   */
  public static String loadManifest(Context applicationContext, String CustomImagesBaseUrl, String contentServerUrl,
                                    String contentId) {
    String manifestFileName = getManifestFileName(applicationContext, contentId);
    final String manifestFilePath = FileUtils.joinPath(contentServerUrl, manifestFileName);
    if (!FileUtils.exists(manifestFilePath)) {
      String manifestDownloadUrl;
      manifestDownloadUrl = FileUtils.joinPath(CustomImagesBaseUrl, "custom_images", contentId, manifestFileName);
      // run() is called directly, and the file is checked again right after it returns; the error
      // callback deletes any partial file so that check fails.
      Downloader downloader =
              new Downloader(manifestDownloadUrl, manifestFilePath, null, true, new ResultCallback<String>() {
                  @Override
                  public void onResult(String o) {
                      // ignored
                  }

                  @Override
                  public void onError(Throwable e) {
                      Logger2.logError(TAG, "download Error: ", e);
                      Logger.getSink().logError(e);
                      FileUtils.deleteFile(manifestFilePath);
                  }

                  @Override
                  public void onRetry(int attempt) {

                  }

                  @Override
                  public void onProgress(int percentages) {

                  }
              });

      downloader.run();
    }
    
    
    try {
      if(!FileUtils.exists(manifestFilePath)) {
        throw new IOException(manifestFilePath + ": File not found. Probably download error.");
      }
      String manifestFileContentStr = FileUtils.readFile(manifestFilePath);
      // Accepts only content holding the trailer "_eof":"eof"} somewhere (DOTALL lets .* span
      // newlines), so a file cut off before that marker is rejected.
      Pattern pattern = Pattern.compile(".*\"_eof\":\"eof\"\\}.*", Pattern.DOTALL);

      if(!pattern.matcher(manifestFileContentStr).matches()) {
        throw new IOException("Invalid file magic, expected: " + pattern.toString());
      }
      
      return manifestFileContentStr;
    } catch(Throwable e) {
      Logger2.logError(TAG, "Couldn't read custom image json:", e);
      Logger.getSink().logError(e);
      // Deleted so a bad copy is not reused; the method then returns null.
      FileUtils.deleteFile(manifestFilePath);
    }
    
    return null;
  }

  private static String getManifestFileName(Context context, String contentId) {
    return SearchQueryStore.getInstance(context).lookupDescriptorName(contentId) + ".json";
  }

}
