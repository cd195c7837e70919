/*
 * Downloads a quiz question's image and its correct-answer image into a "quiz" folder under the
 * external cache directory, then reports the local paths to an ImageLoadListener.
 * downloadQuestionImagesForScope formats the URLs through QuizRepository.formatPath and hands them
 * to UrlCache.downloadAll. Its callback matches each result to the question or the answer by
 * comparing URLs. getImagePath and deleteOldImages rebuild the cache file paths from the same
 * formatted URLs, so they find the files the download wrote.
 */
package com.ixneren.photosuite.games.quiz;

import android.content.Context;

import com.ixneren.common.android.DownloadListener;
import com.ixneren.common.android.DownloadResult;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.UrlCache;
import com.ixneren.common.FileUtils;
import com.ixneren.photosuite.games.QuizRepository;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuizImageCache {
  private final String cacheDir;
  private final Context appContext;

  public QuizImageCache(Context context) {
    this.cacheDir = createCacheDir(context);
    this.appContext = context.getApplicationContext();
  }

  /**
   * Downloads the image for the question and the image for the correct answer.
   */
  public void downloadQuestionImages(final Quiz quiz, int questionIndex, final ImageLoadListener imageLoadListener) {
    downloadQuestionImagesForScope(quiz, questionIndex, ImageScope.ALL, imageLoadListener);
  }

  public void downloadQuestionImagesForScope(final Quiz quiz, int questionIndex, ImageScope imageScope, final ImageLoadListener imageLoadListener) {

    final UrlCache urlCache = new UrlCache(appContext.getExternalCacheDir());

    List<String> urls = new ArrayList<String>(2);

    // questionIndex must be a valid index into the quiz's questions, or List.get throws.
    Question question = quiz.getQuestions().get(questionIndex);
    QuizRepository quizRepository = QuizRepository.getInstance(appContext);

    final String questionImageUrl = quizRepository.formatPath(question.getImageUrl());
    // The answer URL is formatted even for QUESTION_IMAGE_ONLY because the callback compares every
    // result against both URLs.
    final String answerImageUrl = quizRepository.formatPath(question.getCorrectAnswer().getImageUrl());

    // With QUESTION_IMAGE_ONLY only one URL is requested, so a successful download calls
    // onPairLoaded(questionPath, null).
    if (imageScope == ImageScope.QUESTION_IMAGE_ONLY) {
      urls.add(questionImageUrl);
    } else if (imageScope == ImageScope.ALL) {
      urls.add(questionImageUrl);
      urls.add(answerImageUrl);
    }

    urlCache.downloadAll(urls, cacheDir, 2, 10000L, new DownloadListener() {

      @Override
      public void onDownloadsFinished(boolean success, List<DownloadResult> results, List<String> failedFilePaths) {

        // Each path stays null when no result carries its URL.
        String questionImagePath = null;
        String answerImagePath = null;

        if (success) {
          for (DownloadResult downloadResult : results) {
            String url = downloadResult.getUrl();
            String imagePath = downloadResult.getPath();

            // If the question and answer URLs are equal, the result matches the question branch
            // first and answerImagePath stays null.
            if (url.equals(questionImageUrl)) {
              questionImagePath = imagePath;
            } else if (url.equals(answerImageUrl)) {
              answerImagePath = imagePath;
            } else {
              Logger2.logInfo("Inconceivable");
              deliverList(failedFilePaths, imageLoadListener);
              return;
            }
          }

          deliverPair(questionImagePath, answerImagePath, imageLoadListener);
        } else {
          deliverList(failedFilePaths, imageLoadListener);
        }
      }
    });

  }

  private void deliverList(final List<String> filePaths, final ImageLoadListener imageLoadListener) {
    imageLoadListener.onListLoaded(filePaths);
  }

  private void deliverPair(final String file1, final String file2, final ImageLoadListener imageLoadListener) {
    imageLoadListener.onPairLoaded(file1, file2);
  }

  private String createCacheDir(Context context) {
    String cacheDir = FileUtils.joinPath(context.getExternalCacheDir().getAbsolutePath(), "quiz");
    FileUtils.createDirectory(cacheDir, false);
    return cacheDir;
  }

  /**
   * The local file of a catalog image, where downloadQuestionImages puts it.
   */
  public String getImagePath(String url) {
    return UrlCache.getCacheFilePath(cacheDir, QuizRepository.getInstance(appContext).formatPath(url));
  }

  /**
   * Deletes this question's cached question and answer files whose modification time is earlier
   * than oldestDateMillis. Files that are not cached are skipped, and the boolean result of
   * File.delete is not checked.
   */
  public void deleteOldImages(Question question, long oldestDateMillis) {
    QuizRepository quizRepository = QuizRepository.getInstance(appContext);
    List<String> urls = new ArrayList<>();
    urls.add(question.getImageUrl());
    urls.add(question.getCorrectAnswer().getImageUrl());

    for (String url : urls) {
      String questionImagePath = UrlCache.getCacheFilePath(cacheDir, quizRepository.formatPath(url));
      File imgFile = new File(questionImagePath);
      if (imgFile.exists() && imgFile.lastModified() < oldestDateMillis) {
        imgFile.delete();
      }
    }
  }

}
