/*
 * Builds catalog file paths under the app's external files directory: catalog.version at its root
 * and catalog/catalog.json below it.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.FileUtils;

public class CatalogFiles {
	
	/**
	 * Set from the first context passed in and reused for every later call.
	 */
	private static String baseDirCache = null;
	
	public static String getVersionFilePath(Context context) {
		return FileUtils.joinPath(getBaseDir(context), "catalog.version");
	}
	
	public static String getCatalogJsonPath(Context context) {
		return FileUtils.joinPath(getCatalogDirPath(context), "catalog.json");
	}
	
	public static String getCatalogDirPath(Context context) {
		return FileUtils.joinPath(getBaseDir(context), "catalog");
	}

	private static String getBaseDir(Context context) {
		if (baseDirCache==null) {
			baseDirCache = context.getExternalFilesDir(null).getAbsolutePath();
		}
		return baseDirCache;
	}

}
