/*
 * Holds one process-wide quiz catalog built on LevelManager with the "quiz" preference prefix, and
 * forwards most calls to it, casting levels to Quiz. getInstance creates it on first use. It picks
 * a fixed dev JSON file when DebugGate is enabled, otherwise the file name from remote config, and
 * takes the base URL from remote config as well. Creation also queues a background cleanup of
 * cached images for completed quizzes.
 */
package com.ixneren.photosuite.games;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.DebugGate;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.photosuite.editor.tasks.TaskRunner;
import com.ixneren.photosuite.games.quiz.QuizImageCache;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;
import com.ixneren.photosuite.games.quiz.model.Quizzes;

import java.util.Set;

public class QuizRepository {
    private static final String logTag = QuizRepository.class.getSimpleName();

    private static QuizRepository instance;

    private LevelManager levels;

    public static QuizRepository getInstance(final Context context) {
        // The cleanup task calls getInstance again; by then instance is set, so it gets this same
        // object and creates no other.
        if (instance == null) {
            String baseUrl = RemoteConfigManager.getInstance().getString("quizzes_base_url");
            if (DebugGate.isEnabled()) {
                create(context, "quizzes4_dev.json", baseUrl);
            } else {
                String jsonFileName = RemoteConfigManager.getInstance().getString("quizzes_new_json_filename");
                create(context, jsonFileName, baseUrl);
            }

            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    getInstance(context).cleanupOldFiles(context.getApplicationContext());
                }
            });
        }
        return instance;
    }

    private static void create(Context context, String jsonFileName, String downloadUrl) {
        // Uses the application context, since the instance outlives any caller.
        QuizRepository.instance = new QuizRepository(context.getApplicationContext(), jsonFileName, downloadUrl);
    }

    private QuizRepository(Context context, String jsonFileName, String downloadUrl) {
        levels = new LevelManager(context, new LevelParser() {
            @Override
            public LevelCatalog parse(String json) {
                // Parses into Quizzes and applies its filters before LevelManager sees the
                // catalog.
                Quizzes quizzes = new Gson().fromJson(json, Quizzes.class);
                quizzes.applyFilters();
                return quizzes;
            }
        }, "quiz", jsonFileName, downloadUrl);
    }

    public String formatPath(String path) {
        return levels.formatPath(path);
    }

    public Quiz getQuiz(String quizId) {
        // The cast assumes the catalog's levels are Quiz objects; returns null for unknown ids or
        // before loading.
        return (Quiz) levels.findLevel(quizId);
    }

    public boolean awaitLoaded() {
        return levels.awaitLoaded();
    }

    public void markLevelDone(String quizId) {
        levels.markLevelDone(quizId);
    }

    public void markLevelStarted(String quizId) {
        levels.markLevelStarted(quizId);
    }

    public void logShareClicked(String quizId, String activityClasspath) {
        levels.logLevelShare(quizId, activityClasspath);
    }

    public void logQuestionAnswered(String quizId, int questionNumber) {
        // E.g. quiz "q7" and question 3 give the tag "q7_q3".
        String tag = quizId + "_q" + questionNumber;
        AnalyticsFactory.getAnalytics().trackEventWithParams("quizAnswered", new String[]{tag});
    }

    public void cleanupOldFiles(Context context) {
        if (context.getExternalCacheDir() == null) {
            Logger2.logError2(logTag, "can't run cleanup, no disk mounted?");
            return;
        }

        // The cutoff is two hours before now, and it is passed to the image cache with each
        // question.
        long cleanEverythingBefore = System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS;

        QuizImageCache imageCache = new QuizImageCache(context);

        // Blocks up to five seconds for the catalog and deletes nothing if it has not loaded.
        // Completed ids no longer in the catalog give a null quiz and are skipped.
        if (levels.awaitLoaded()) {
            Set<String> completedLevelIds = levels.getCompletedLevelIds();
            for (String quizId : completedLevelIds) {
                Quiz quiz = getQuiz(quizId);
                if (quiz != null) {
                    for (Question question : quiz.getQuestions()) {
                        imageCache.deleteOldImages(question, cleanEverythingBefore);
                    }
                }
            }
        }
    }

    public boolean isLevelAvailable(String quizId) {
        return levels.isLevelAvailable(quizId);
    }

    public boolean hasUnplayedLevels() {
        return levels.hasUnplayedLevels();
    }

    public Quiz pickRandomQuiz() {
        return (Quiz) levels.pickRandomLevel();
    }
}
