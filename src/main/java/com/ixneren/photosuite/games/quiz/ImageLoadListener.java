/*
 * Callback that QuizImageCache fires with two image paths or failed paths.
 */
package com.ixneren.photosuite.games.quiz;

import java.util.List;

public interface ImageLoadListener {
  void onPairLoaded(String file1, String file2);

  void onListLoaded(List<String> filePaths);
}
