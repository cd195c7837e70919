/*
 * Downloads and parses a level catalog on a background thread and tracks which levels the user has
 * finished. The constructor restores the completed ids from SharedPreferences, sets up the
 * RemoteTextFile and starts the loader, whose result lands in levels and releases the loaded
 * latch. Callers should call awaitLoaded before markLevelDone, markLevelStarted or
 * getUnplayedLevels, which need levels to be set. The query methods that check for it return false
 * or null until loading finishes. markLevelDone adds completed ids and writes them back to the
 * same preferences under "ul".
 */
package com.ixneren.photosuite.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.google.gson.JsonParseException;
import com.ixneren.common.FileUtils;
import com.ixneren.common.ThreadUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.DevSettings;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.RemoteTextFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LevelManager {
	// when set, stored as the local levels json instead of the downloaded one
	static private String testJson;

	static final String logTag= LevelManager.class.getSimpleName();

	LevelParser levelSource;
	final private String levelPrefix;
	final private Set<String> completedLevelIds;
	/**
	 * Counted down once by the loader, after levels is assigned; it is never released if every
	 * attempt fails.
	 */
	CountDownLatch loaded = new CountDownLatch(1);
	LevelCatalog levels;
	RemoteTextFile jsonLoader;
	private Thread loaderThread;
	private SharedPreferences prefs;
	/**
	 * Holds the download base URL, onto which formatPath and the JSON download path join file
	 * names.
	 */
	private final String pathFormat;

	public LevelManager(Context context, LevelParser levelSource, String levelPrefix, String jsonFileName, String downloadUrl) {
		this.levelPrefix= levelPrefix;
		this.levelSource =levelSource;
		this.pathFormat = downloadUrl;

		prefs = context.getSharedPreferences(levelPrefix, Context.MODE_PRIVATE);
		// Completed ids are stored under key "ul"; a copy, since the set getStringSet returns must not be changed.
		completedLevelIds = new HashSet<>(prefs.getStringSet("ul", new HashSet<String>()));

        String dirPath = null;

        // With no external files directory, getAbsolutePath is called on null and throws; the
        // constructor then returns with no loader or thread, and awaitLoaded later reports false.
        try {
            dirPath = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (NullPointerException e) {
            Logger.getSink().logError(new IllegalStateException("Can't initialize Levels, no external storage available."));
            return;
        }

		// The last argument is a DOTALL pattern matching any text that contains the literal
		// ,"_eof":"eof"}. The third argument is 0 in dev builds and a fixed large value otherwise.
		jsonLoader = new RemoteTextFile(
				context, jsonFileName,
				DevSettings.isDevBuild() ? 0 : 3153600000000L,
				dirPath, FileUtils.joinPath(pathFormat, new String[]{jsonFileName}),
				Pattern.compile(".*,\"_eof\":\"eof\"\\}.*", Pattern.DOTALL));

		jsonLoader.setUserAgent(ActivityViews.getUserAgent(context, null));

		// Must run before startLoading so the loader thread's first read sees the saved text; a
		// failed save only logs.
		if (testJson != null) {
			try {
				jsonLoader.saveContents(testJson);
			} catch (IOException e) {
				Logger2.logInfo("Can't load json for testing");
			}
		}
		startLoading();
	}

	public String formatPath(String path) {
		return FileUtils.joinPath(pathFormat, new String[]{path});
	}

	private void startLoading() {
		loaderThread = new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// Up to three attempts: an IOException waits 10 s and retries, a parse error
				// deletes the local copy and stops at once, and success stops the loop. Other
				// exception types are not caught here.
				for (int tryCount = 0; tryCount < 3; ++tryCount) {
						try {
							String json = jsonLoader.getContents();
							levels = levelSource.parse(json);

							// levels is assigned before countDown, so a caller whose awaitLoaded
							// returns true sees the parsed catalog.
							loaded.countDown();
							break;
						} catch (IOException e) {
							Logger2.logError(logTag, "Could not fetch levels: ", e);
							ThreadUtils.sleep(10000);
						} catch (JsonParseException e) {
							// bad file, delete local copy
							Logger.getSink().logError(e);
							Logger2.logError(logTag, "Could not parse levels: ", e);
							jsonLoader.deleteLocalCopy();
							break;
						}
				}
			}
		};
		loaderThread.start();
	}

	public boolean hasUnplayedLevels() {
		// Looks for a catalog level not yet completed; stays false until the catalog has loaded.
		if (levels == null) {
			return false;
		}
		for (Level level : levels.getLevels()) {
			if (!completedLevelIds.contains(level.getLevelId())) {
				return true;
			}
		}
		return false;
	}

	public boolean isLevelAvailable(String levelId) {
		// True only when the catalog has loaded, the id is not completed and the catalog contains
		// it.
		return levels != null && !completedLevelIds.contains(levelId) && levels.containsLevelId(levelId);
	}

	/**
	 * Waits at most five seconds and returns true once loaded, immediately on later calls. It
	 * returns false on timeout, on interruption, or when the constructor returned early.
	 */
	public boolean awaitLoaded() {
		boolean result = false;
		if (loaderThread == null) {
			Logger2.logInfo("should not happen, thread should be started before ensure is called.");
		} else {
			try {
                result = loaded.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Logger2.logError(logTag, "Interrupted: ", e);
			}
		}
		return result;
	}

	public Level pickRandomLevel() {
		Level result = null;
		// This check also covers the not-yet-loaded case, so the code below always gets a
		// non-empty unplayed list.
		if (!hasUnplayedLevels()) {
			return null;
		}

		List<? extends Level> unplayed = getUnplayedLevels();
		// E.g. unplayed priorities 3, 5, 5, 1 give maxPriority 5 and two candidates, one of which
		// is picked at random.
		int maxPriority = Integer.MIN_VALUE;
		for (Level level : unplayed) {
			maxPriority = Math.max(maxPriority, level.getPriority());
		}

		List<Level> chosenLevels = new ArrayList<>();
		for (Level level : unplayed) {
			if (level.getPriority() == maxPriority) {
				chosenLevels.add(level);
			}
		}

		// select a random level among the highest priority ones
		result = chosenLevels.get(new Random(System.currentTimeMillis()).nextInt(chosenLevels.size()));
		return result;
	}

	public Level findLevel(String levelId) {
		// Returns null both for an unknown id and before loading; only the second case logs.
		if (levels != null) {
			for (Level level:levels.getLevels()) {
				if (level.getLevelId().equals(levelId)) {
					return level;
				}
			}
			return null;
		} else {
			Logger2.logError2("A level requested before levels were initialized");
			return null;
		}
	}

	public void markLevelDone(String levelId) {
		// The levelDone event is sent before the catalog check, so it goes out even for ids
		// outside the catalog; levels must already be loaded here.
		AnalyticsFactory.getAnalytics().trackEventWithParams(levelPrefix + "_levelDone", new String[]{levelId});

		if (!levels.containsLevelId(levelId)) {
			return;
		}
		// A repeat completion adds nothing and sends no count event. Otherwise the whole set is
		// stored under "ul", and apply writes it asynchronously.
		if (!completedLevelIds.contains(levelId)) {
			completedLevelIds.add(levelId);

			AnalyticsFactory.getAnalytics().trackEventWithParams(levelPrefix + "_numberOfLevelsDone", new String[]{String.valueOf(completedLevelIds.size())});

			SharedPreferences.Editor editor = prefs.edit();
			editor.putStringSet("ul", completedLevelIds);
			editor.apply();
		}

	}

	public void markLevelStarted(String levelId) {
		AnalyticsFactory.getAnalytics().trackEventWithParams(levelPrefix + "_levelStart", new String[]{levelId});

		// Only logs for an unknown id; the start event above is sent regardless.
		if (!levels.containsLevelId(levelId)) {
			Logger2.logInfo("This can't be: " + levelId + " marked as start but does not exist");
		}
	}

	public void logLevelShare(String levelId, String activityClasspath) {
		AnalyticsFactory.getAnalytics().trackEventWithParams(levelPrefix + "_levelShareClicked", new String[]{levelId});
		AnalyticsFactory.getAnalytics().trackEventWithParams("levelShareClickedWith", new String[]{activityClasspath});
	}

	public List<? extends Level> getUnplayedLevels() {
		// Capacity is clamped at 0 because completed ids need not all be in the current catalog,
		// and ArrayList rejects a negative capacity.
		List<Level> result = new ArrayList<>(Math.max(0, levels.getLevels().size() - completedLevelIds.size()));
		for (Level level : levels.getLevels()) {
			if (!completedLevelIds.contains(level.getLevelId())) {
				result.add(level);
			}
		}

		return result;
	}

	public Set<String> getCompletedLevelIds() {
		// Returns the live internal set, not a copy, so callers see later completions and changes
		// they make reach the manager.
		return completedLevelIds;
	}
}
