/*
 * Selects whether QuizImageCache fetches question and answer images or question only.
 */
package com.ixneren.photosuite.games.quiz;

public enum ImageScope {
  ALL,
  QUESTION_IMAGE_ONLY
}
