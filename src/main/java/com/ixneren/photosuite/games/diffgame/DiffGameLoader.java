/*
 * Downloads a level's images into a "diffGame" folder under the app's external cache and reports
 * the local paths through a LoadCallback. preload picks one or two image entries according to
 * LoadScope and formats each one through the DiffGameRepository singleton. It then hands the list
 * to a UrlCache, and onLoaded turns the finished batch into either onSuccess or onFailure.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.DownloadListener;
import com.ixneren.common.android.DownloadResult;
import com.ixneren.common.android.UrlCache;

import java.util.ArrayList;
import java.util.List;

public class DiffGameLoader {

	private final String cacheDir;
	private final Context appContext;

	public DiffGameLoader(Context context) {
		// The folder is created once per loader, in the constructor, so each preload can write
		// into it right away.
		this.cacheDir = createCacheDir(context);
		this.appContext = context.getApplicationContext();
	}

	public void preload(DiffGame diffGame, final LoadScope scope, final LoadCallback callback) {
		DiffGameRepository diffGameRepository = DiffGameRepository.getInstance(appContext);

		List<String> urls = new ArrayList<>(2);
		// A null scope matches neither branch and leaves urls empty.
		if (scope == LoadScope.FIRST_IMAGE_ONLY) {
			urls.add(diffGameRepository.formatPath(diffGame.getImageUrls()[0]));
		} else if (scope == LoadScope.ALL) {
			urls.add(diffGameRepository.formatPath(diffGame.getImageUrls()[0]));
			urls.add(diffGameRepository.formatPath(diffGame.getImageUrls()[1]));
		}

		final UrlCache urlCache = new UrlCache(appContext.getExternalCacheDir());
		urlCache.downloadAll(urls, cacheDir, 2, 30000, new DownloadListener() {
			@Override
			public void onDownloadsFinished(boolean isAllSuccessful, final List<DownloadResult> downloadResults, final List<String> failedUrls) {

				onLoaded(isAllSuccessful, callback, failedUrls, downloadResults, scope);
			}
		});
	}

	private String createCacheDir(Context context) {

		String cacheDir = FileUtils.joinPath(context.getExternalCacheDir().getAbsolutePath(), "diffGame");
		FileUtils.createDirectory(cacheDir, false);
		return cacheDir;
	}

	/**
	 * Takes results in request order: index 0 is the first image, and index 1 is the second when
	 * the scope is ALL. With FIRST_IMAGE_ONLY the second path is null, and any failure sends only
	 * the failed URLs.
	 */
	final void onLoaded(boolean isAllScucessful, LoadCallback callback, List<String> failedUrls, List<DownloadResult> downloadResults, LoadScope loadScope) {
		if (!isAllScucessful) {
			callback.onFailure(failedUrls);
		} else {
			callback.onSuccess(downloadResults.get(0).getPath(),
					loadScope== LoadScope.ALL ? downloadResults.get(1).getPath() : null);
		}
	}
}
