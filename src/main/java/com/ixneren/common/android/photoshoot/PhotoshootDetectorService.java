/*
 * Finds groups of recently taken photos ("photoshoots") in MediaStore, titles each group with its
 * date and a geocoded place name, runs face detection on its images, and sends the groups as JSON
 * to the ResultReceiver carried by the intent. onHandleIntent drives the whole run. It reads
 * tuning extras into static fields, queries images newer than a timestamp kept in default
 * SharedPreferences through queryImages, and walks the rows from oldest to newest, splitting
 * groups where the time gap is too large. It then saves the timestamp for the next run. The
 * wakeful intent is completed through PhotoshootReceiver on every exit path.
 */
package com.ixneren.common.android.photoshoot;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.ixneren.common.android.AreaOfInterestRegistry;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.DateFormatUtils;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.common.android.TrialGate;
import com.ixneren.common.Stopwatch;
import com.ixneren.facedetection.FaceRectsDetector;
import com.ixneren.facedetection.FaceDetectionMode;
import com.ixneren.facedetection.FaceRectsDetectorHolder;
import com.ixneren.common.android.collagemaker.BitmapLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PhotoshootDetectorService extends IntentService {
	/**
	 * Extra keys: the ResultReceiver, the JSON result, and three optional tuning values.
	 */
	private static final String EXTRA_RESULT_RECEIVER = "errc";
	private static final String EXTRA_KEY_RESULTS = "krs";

	private static final String EXTRA_MAX_TIME_BETWEEN_IMAGES_IN_KEY = "emtbik";
	private static final String EXTRA_MIN_IMAGES_IN_PHOTOSHOOT_KEY = "emiip";

	private static final String EXTRA_ONLY_FROM_CAMERA_FOLDERS_KEY = "eofcf";


	private static final String LOG_TAG = PhotoshootDetectorService.class.getSimpleName();

	/**
	 * Public external storage folders; getSearchDirectories turns them into the path prefixes that
	 * queryImages filters on.
	 */
	static final String[] SEARCH_DIRECTORIES = new String[] {
			Environment.DIRECTORY_DCIM,
			Environment.DIRECTORY_PICTURES
	};

	/**
	 * Computed once when the class is initialised, so it is 30 days before class load, not 30 days
	 * before each run.
	 */
	private static final long DEFAULT_LAST_SEEN = System.currentTimeMillis() -  TimeUnit.DAYS.toMillis(30);

	private static final FaceDetectionMode FACE_DETECTION_MODE = FaceDetectionMode.FACE_RECTS_WITH_EXTRA_INFO;

	/**
	 * Static and overwritten by each intent's extras, so a value set by one intent stays as the
	 * default for later intents in the same process.
	 */
	private static long MAX_TIME_BETWEEN_IMAGES = TimeUnit.HOURS.toMillis(1);
	private static int MIN_IMAGES_IN_PHOTOSHOOT = 4;

	private static boolean SHOULD_ONLY_USE_CAMERA_FOLDERS = true;

	/**
	 * Created lazily by getPlaceName on first use.
	 */
	private Geocoder geocoder;
	private Gson gson;

	public PhotoshootDetectorService() {
		super("PhotoshootDetectorService");

		gson = new Gson();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger2.logError(LOG_TAG, "Service started @ " + SystemClock.elapsedRealtime());

		// An absent extra keeps the current static value rather than resetting it to the initial
		// constant.
		MAX_TIME_BETWEEN_IMAGES = intent.getLongExtra(EXTRA_MAX_TIME_BETWEEN_IMAGES_IN_KEY, MAX_TIME_BETWEEN_IMAGES);
		MIN_IMAGES_IN_PHOTOSHOOT = intent.getIntExtra(EXTRA_MIN_IMAGES_IN_PHOTOSHOOT_KEY, MIN_IMAGES_IN_PHOTOSHOOT);
		SHOULD_ONLY_USE_CAMERA_FOLDERS = intent.getBooleanExtra(EXTRA_ONLY_FROM_CAMERA_FOLDERS_KEY, SHOULD_ONLY_USE_CAMERA_FOLDERS);

		ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		// This return happens before the try block, so the wakeful intent has to be completed here
		// explicitly.
		if (resultReceiver == null) {
			Logger2.logInfo("No result receiver defined");
			PhotoshootReceiver.completeWakefulIntent(intent);
			return;
		}

		Logger2.logError(LOG_TAG, "MIN_IMAGES_IN_PHOTOSHOOT=" + MIN_IMAGES_IN_PHOTOSHOOT +
				"\nMAX_TIME_BETWEEN_IMAGES=" + MAX_TIME_BETWEEN_IMAGES +
				"\nSHOULD_ONLY_USE_CAMERA_FOLDERS " + SHOULD_ONLY_USE_CAMERA_FOLDERS +
				"\n");


		Stopwatch sw = new Stopwatch("detection");

		int processedCount = 0;
		int nonCameraSkippedCount = 0;
		int detectedCount = 0;

		Cursor c = null;
		try {
			// Returning inside the try still runs the finally block, which logs and completes the
			// wakeful intent; no result is sent.
			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// TODO: notify user?
				Logger2.logError(LOG_TAG, "External storage Read permissions not granted, aborting.");
				return;
			}
			SharedPreferences preferences =
					PreferenceManager.getDefaultSharedPreferences(this);

			long lastSeenImageTaken;
			// When the trial gate is enabled, the stored timestamp is ignored and the scan always
			// starts from DEFAULT_LAST_SEEN.
			if (TrialGate.isEnabled()) {
				lastSeenImageTaken = DEFAULT_LAST_SEEN;
			} else {
				lastSeenImageTaken = preferences.getLong("photoshoot_lastSeenImageDateTaken", DEFAULT_LAST_SEEN);
			}

			Logger2.logError(LOG_TAG, "Querying images taken after: " +
					SimpleDateFormat.getDateTimeInstance().format(new Date(lastSeenImageTaken)));

			sw.lap("scan images");

			String[] projection = {
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.ImageColumns.DATE_TAKEN,
					MediaStore.Images.ImageColumns.LONGITUDE,
					MediaStore.Images.ImageColumns.LATITUDE,
			};

			// Rows are sorted newest first and capped at 5000, so only the newest 5000 matching
			// images are seen.
			c = queryImages(getApplicationContext(), lastSeenImageTaken, projection, SHOULD_ONLY_USE_CAMERA_FOLDERS, 5000);
			if (c == null) {
				Logger2.logError(LOG_TAG, "Got a null cursor, aborting.");
				return;
			}

			// An empty cursor returns before the preference is written, so the stored timestamp
			// stays unchanged.
			if (!c.moveToLast()) {
				return;
			}

			int idCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			if (idCol == -1) {
				Logger2.logError2(LOG_TAG, "MediaStore has no _ID column");
				return;
			}
			int pathCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			int orientationCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
			int bucketCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			int dateTakenCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
			int longitudeCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
			int latitudeCol = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);

			List<Photoshoot> photoshoots = new ArrayList<>();
			Photoshoot currentPhotoshoot = new Photoshoot();
			// After the loop this holds the date of the newest row, because the walk ends on the
			// first cursor row.
			long lastSeenForNextTime = 0;
			// walk from the oldest image to the newest
			while (!c.isBeforeFirst()) {
				long id = c.getLong(idCol);
				String imagePath = c.getString(pathCol);
				int orientation = c.getInt(orientationCol);
				String bucketName = c.getString(bucketCol);
				long dateTaken = c.getLong(dateTakenCol);
				double longitude = c.getDouble(longitudeCol);
				double latitude = c.getDouble(latitudeCol);

				ImageInfo imageInfo = new ImageInfo(imagePath, null, dateTaken, bucketName, longitude, latitude, orientation);

				// Screenshots are left out of grouping but still counted as processed and still
				// advance lastSeenForNextTime.
				if (imagePath.toLowerCase().contains("screenshot")) {
					nonCameraSkippedCount++;
				} else {
					if (currentPhotoshoot.isEmpty()) {
						currentPhotoshoot.add(imageInfo);
					} else {
						// The gap is measured from the previous image, not the group's first one.
						// With a one-hour limit, images at 10:00, 10:50 and 11:40 form one group.
						// A gap of exactly the limit starts a new group because the test is
						// strict.
						if (imageInfo.getDateTaken() - currentPhotoshoot.getLastImage().getDateTaken() < MAX_TIME_BETWEEN_IMAGES) {
							currentPhotoshoot.add(imageInfo);
						} else {
							// A closed group shorter than MIN_IMAGES_IN_PHOTOSHOOT is dropped.
							if (currentPhotoshoot.size() >= MIN_IMAGES_IN_PHOTOSHOOT) {
								photoshoots.add(currentPhotoshoot);
							}
							currentPhotoshoot = new Photoshoot();
							currentPhotoshoot.add(imageInfo);
						}
					}
				}
				// The cursor is sorted descending, so moving to the previous row goes to a newer
				// image; the loop stops after row 0.
				c.moveToPrevious();
				lastSeenForNextTime = imageInfo.getDateTaken();

				processedCount++;
			}

			// If the newest image is at least MAX_TIME_BETWEEN_IMAGES old, the trailing group can
			// no longer grow and is kept if large enough. Otherwise it is held back, and the
			// timestamp is rewound to one millisecond before its first image. The next query uses
			// datetaken > ?, so it returns that whole group again.
			if (System.currentTimeMillis() - lastSeenForNextTime >= MAX_TIME_BETWEEN_IMAGES) {
				if (currentPhotoshoot.size() >= MIN_IMAGES_IN_PHOTOSHOOT) {
					photoshoots.add(currentPhotoshoot);
				}
			} else if (!currentPhotoshoot.isEmpty()) {
				// A recent group is scanned again next time, starting from its first image.
				lastSeenForNextTime = currentPhotoshoot.getImageInfoList().get(0).getDateTaken() - 1;
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("photoshoot_lastSeenImageDateTaken", lastSeenForNextTime);
			// apply writes asynchronously; the value is saved before titles and face detection
			// run.
			editor.apply();

			sw.lap("titles&faces");

			for (Photoshoot photoshoot : photoshoots) {
				photoshoot.setTitle(buildTitle(photoshoot));
				List<ImageInfo> imageInfoList = photoshoot.getImageInfoList();
				int photoshootSize = imageInfoList.size();
				for (int i = 0; i < photoshootSize; ++i) {
					// detectFaces returns null when detection is unavailable or fails; only
					// non-empty face lists are attached.
					List<ImageAreaOfInterest2> faces = detectFaces(imageInfoList.get(i).getImagePath());
					if (faces != null && !faces.isEmpty()) {
						photoshoot.setImageInfoFaceRects(i, faces);
					}
				}
			}
			detectedCount = photoshoots.size();

			Bundle data = toBundle(photoshoots);
			// Result code 0 with the whole list serialised as one JSON string under
			// EXTRA_KEY_RESULTS.
			resultReceiver.send(0, data);
		} finally {
			if (c != null) {
				c.close();
			}

			Logger2.logError(LOG_TAG, "Completed service , took:  " + sw.stop().toString() +
					"\n image processed: " + processedCount +
					"\n non-camera images skipped: " + nonCameraSkippedCount +
					"\n photoshoots detected: " + detectedCount);
			PhotoshootReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Builds the selection "datetaken> ?" with the first argument set to minDate as a string. When
	 * onlyFromDcim is set, it appends " and (_data like ? or _data like ?)" with one term per
	 * search directory, each argument being that directory's absolute path followed by "%". This
	 * prefix match covers both DCIM and Pictures. The limit is appended to the sort clause.
	 */
	public static Cursor queryImages(Context context, long minDate, String[] projection, boolean onlyFromDcim, int limit) {
		List<File> imagesDirs = getSearchDirectories();

		String[] dirs = new String[imagesDirs.size() + 1];
		dirs[0] = String.valueOf(minDate);
		StringBuilder prefixes = new StringBuilder("datetaken> ?");

		if (onlyFromDcim) {
			prefixes.append(" and (");
			int i=0;
			for (File dir : imagesDirs) {
				prefixes.append(MediaStore.Images.ImageColumns.DATA).append(" like ?");
				// " or " goes between terms but not after the last one.
				if (i < imagesDirs.size()-1) {
					prefixes.append(" or ");
				}
				// Pre-increment fills the arguments from index 1, because index 0 holds the date.
				dirs[++i] = dir.getAbsolutePath() + "%";
			}
			prefixes.append(")");
		}

		return context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				prefixes.toString(),
				onlyFromDcim ? dirs : new String[] { dirs[0] },
				MediaStore.Images.ImageColumns.DATE_TAKEN + " desc limit " + String.valueOf(limit));
	}

	/**
	 * Loads the image downscaled to the detector's small detection size, detects faces, and
	 * converts the rectangles to coordinates relative to the bitmap size. The result is also
	 * stored in AreaOfInterestRegistry under the image path. Returns null when the detector is not
	 * operational or when anything throws.
	 */
	private List<ImageAreaOfInterest2> detectFaces(String imagePath) {
		List<ImageAreaOfInterest2> faces = null;

		try {
			FaceRectsDetector faceRectsDetector = FaceRectsDetectorHolder.getDetector(this);
			if (faceRectsDetector.isOperational(FACE_DETECTION_MODE)) {
				Bitmap rawImage = BitmapLoader.loadBitmap(this, imagePath, faceRectsDetector.getSmallDetectionSize());
				faces = ImageAreaOfInterest2.toRelative(
						faceRectsDetector.detectFaces(rawImage, 3, FACE_DETECTION_MODE),
						rawImage.getWidth(),
						rawImage.getHeight());

				AreaOfInterestRegistry.setAreaFromList(imagePath, faces);
			}
		} catch (Throwable t) {
			Logger2.logError(LOG_TAG, "can't detect face: ", t);
			faces = null;
		}

		return faces;
	}

	/**
	 * Uses the first image of the group: the title-cased date part, a space, and the title-cased
	 * localized date, then ", place" when a place name is found.
	 */
	private String buildTitle(Photoshoot photoshoot) {
		ImageInfo firstImageInfo = photoshoot.getImageInfoList().get(0);

		String title =
				com.ixneren.common.TextUtils.toTitleCase(DateFormatUtils.formatDatePart(firstImageInfo.getDateTaken()))
				+ " " +
				com.ixneren.common.TextUtils.toTitleCase(DateFormatUtils.formatLocalizedDate(this, firstImageInfo.getDateTaken()));

		String placeName = getPlaceName(this, firstImageInfo.getLatitude(), firstImageInfo.getLongitude());
		if (placeName != null) {

			title += ", " + com.ixneren.common.TextUtils.toTitleCase(placeName);
		}

		return title;
	}

	/**
	 * Prefers the sublocality of the first geocoder match and falls back to its locality, which
	 * may itself be null. Returns null when there is no match or on any exception.
	 */
	private String getPlaceName(Context context, double latitude, double longitude) {
		if (geocoder == null) {
			geocoder = new Geocoder(context, java.util.Locale.getDefault());
		}

		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				String result = address.getSubLocality();
				if (result != null) {
					return result;
				}
				return address.getLocality();
			}
		} catch (Throwable e) {
			Logger2.logError(LOG_TAG, "can't get place name ", e);
		}

		return null;
	}

	private Bundle toBundle(List<Photoshoot> photoshoots) {
		Bundle b = new Bundle();
		b.putString(EXTRA_KEY_RESULTS, gson.toJson(photoshoots));
		return b;
	}

	/**
	 * Sets only the receiver; the tuning extras are omitted, so the current static values apply.
	 */
	public static Intent createIntent(Context context, ResultReceiver resultReceiver) {

		Intent i = new Intent(context, PhotoshootDetectorService.class);
		i.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
		return i;

	}

	private static List<File> getSearchDirectories() {
		List<File> result = new ArrayList<>();
		for (String dirType : SEARCH_DIRECTORIES) {
			result.add(Environment.getExternalStoragePublicDirectory(dirType));
		}
		return result;
	}

}
