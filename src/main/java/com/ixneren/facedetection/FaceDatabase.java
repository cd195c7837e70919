/*
 * Keeps a process-wide map from image path to face results, backed by a PersistentMap file in the
 * app's external files folder. initialize or initializeWithType must run first to set the static
 * type and path. getInstance2 then builds the singleton once and picks one of two stores from that
 * type. In existence mode each path maps to a flag; in detailed mode it maps to a list of face
 * rectangles. loadOrRebuild reads the file and, if reading fails, starts CreateFaceDbService,
 * which fills the store through putRelativeAreas and writes it with save.
 */
package com.ixneren.facedetection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ixneren.common.FileUtils;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceDatabase {
	private static FaceDatabase instance;
	private static String dbPath;
	private static FaceDbType dbType;

	private static final String TAG = FaceDatabase.class.getSimpleName();

	private PersistentMap<Integer, Boolean> existenceStore;
	private PersistentMap<Integer, List<ImageAreaOfInterest>> detailedStore;
	
	private FaceDatabase() {}

	public static boolean initialize(Context context) {
	  return initializeWithType(context, FaceDbType.DETECT_FACE_EXISTENCE);
	}

	/**
	 * Only sets the static type and path, which getInstance2 reads when it first builds the
	 * instance. Returns false and leaves dbPath unset when external storage is unavailable.
	 */
	public static boolean initializeWithType(Context context, FaceDbType type) {
		Logger2.logIfEnabled(instance == null, "init must be called before getInstance()");

		Logger2.logError(TAG, "Setting DB type: " + type.name());
		dbType = type;

		File folder = context.getExternalFilesDir(null);
		if (folder != null) {
			dbPath = FileUtils.joinPath(folder.getAbsolutePath(), new String[]{type.getFileName()});
			return true;
		}
		return false;
	}

	public static synchronized FaceDatabase getInstance2() {
		if (instance == null) {
			if (dbPath == null) {
				Logger2.logInfo("init must be called before getInstance()");
				Logger.getSink().logError(new IllegalStateException("init must be called before getInstance()"));
			}
			// If init was skipped, dbPath is null: the error is reported but the instance is still
			// built, and needsBuild then stays false.
			instance = new FaceDatabase(dbPath);
		}
		return instance;
	}

	private FaceDatabase(String path) {
	  if (dbType == FaceDbType.DETECT_FACE_EXISTENCE) {
	    this.existenceStore = new PersistentMap<>(path);
    } else {
	    this.detailedStore = new PersistentMap<>(path);
    }
	}
	
	/**
	 * Copies only the left, top, right and bottom edges of each area into ImageAreaOfInterest
	 * before storing.
	 */
	public synchronized void putRelativeAreas(String name, List<ImageAreaOfInterest2> areas) {
		List<ImageAreaOfInterest> areasOfInterest = new ArrayList<>(areas.size());
		for (ImageAreaOfInterest2 area2 : areas) {
			areasOfInterest.add(new ImageAreaOfInterest(area2.getLeft(), area2.getTop(), area2.getRight(), area2.getBottom()));
		}
		putAreas(name, areasOfInterest);
	}
	
	public synchronized void putAreas(String name, List<ImageAreaOfInterest> areas) {
		if (TextUtils.isNullOrEmpty(name)) {
			return;
		}

		boolean hasFaces = false;
		// A null or empty list stores false in existence mode. Detailed mode stores the list as
		// given, and a null list there makes lookup return null.
		if (areas != null && areas.size() > 0) {
			hasFaces = true;
		}

		if (dbType == FaceDbType.DETECT_FACE_EXISTENCE) {
      // Keys are the path's String.hashCode, so two paths with equal hash codes share one entry
      // and the later put wins.
      this.existenceStore.put(name.hashCode(), hasFaces);
    } else {
		  this.detailedStore.put(name.hashCode(), areas);
    }
	}

	/**
	 * Lookup name to determine if it contains one or more faces.
	 *
	 * @param name
	 * @return  null if name is unknown, otherwise true if it contains one or more faces or false if it does not
	 */
	public synchronized Boolean lookup(String name) {
		final int key = name.hashCode();
		if (dbType == FaceDbType.DETECT_FACE_EXISTENCE) {
      return this.existenceStore.get(key);
    } else {
      // A stored empty list reads as false and a non-empty one as true, matching existence mode.
      return (this.detailedStore.get(key) == null ? null : (this.detailedStore.get(key).size() > 0));
    }
	}

	public void save() throws IOException {
	  currentStore().save();
	}
	
	public boolean isLoaded() {
	  return currentStore().isLoaded();
	}

  /**
   * A failed load has already deleted the file, so startBuildService finds nothing on disk and
   * launches the build.
   */
  public void loadOrRebuild(Context context) {
    if (!isLoaded()) {
      if (!currentStore().load()) {
        final String msg = "Facedatabase load failed. Rebuilding";
        Logger.getSink().logMessage(msg);
        Logger2.logError(TAG, msg);
        startBuildService(context);
      }
    } else {
      Logger2.logError(TAG, "not loading, already loaded.");
    }
  }

	public boolean needsBuild() {
    return !this.existsOnDisk() && FaceDatabase.dbPath != null;
  }

	public boolean existsOnDisk() {
		return currentStore().fileExists();
	}

  private PersistentMap currentStore() {
    return dbType == FaceDbType.DETECT_FACE_EXISTENCE ? this.existenceStore : this.detailedStore;
  }

  /**
   * Counts stored images, not faces: entries recorded with no faces are included.
   */
  public int getFaceCount() {
    return dbType == FaceDbType.DETECT_FACE_EXISTENCE ? this.existenceStore.keys().size() : this.detailedStore.keys().size();
  }

	/**
	 * Requires WRITE_EXTERNAL_STORAGE here, while the service itself checks READ_EXTERNAL_STORAGE
	 * before scanning.
	 */
	public static void startBuildService(Context context) {
    if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
        != PackageManager.PERMISSION_GRANTED) {
      Logger2.logWarn("No Permission, can't build face database");
      return;
    }

    if (!FaceDatabase.getInstance2().existsOnDisk()) {
      Logger2.logError("Launching face database creation");
      context.startService(new Intent(context, CreateFaceDbService.class));
    } else {
      Logger2.logWarn2("Face database already exists, no need to initialize service.");
    }
  }
}
