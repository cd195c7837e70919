/*
 * Receives the outcome of DiffGameLoader.preload: two local paths on success, the second null
 * unless LoadScope.ALL was used, or otherwise the URLs that failed.
 */
package com.ixneren.photosuite.games.diffgame;

import java.util.List;

public interface LoadCallback {
	void onSuccess(String filePath1, String filePath2);

	void onFailure(List<String> failedUrls);
}
