/*
 * Callback that receives the outcome of a batch of URL downloads.
 */
package com.ixneren.common.android;

import java.util.List;

public interface DownloadListener {
  public void onDownloadsFinished(boolean allSuccessful, List<DownloadResult> imageUrlsOut, List<String> failedUrls);
}
