/*
 * Builds share links for a quiz: an app URI on the ixneren scheme using this app's host name, and
 * a Facebook deep link taken from a string resource. Both links append the quizId as a query
 * parameter.
 */
package com.ixneren.photosuite.games.quiz;

import android.content.Context;
import android.net.Uri;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.games.quiz.model.Quiz;

public class QuizLinks {
	@SuppressWarnings("unused")
	private static final String TAG = QuizLinks.class.getSimpleName();

	public static Uri getAppUri(Context context, Quiz quiz) {
		return Uri.parse("ixneren://" + ActivityViews.getHostName(context) + "?quizId=" + quiz.getQuizId());
	}

  public static String getFacebookDeeplinkUrl(Context context, Quiz quiz) {
    return context.getString(StringIds.facebook_deeplink_url) + "?quizId=" + quiz.getQuizId();
  }

}
