/*
 * Lazily loads the catalog from the external files directory and caches it in a process-wide
 * instance. getCatalog returns the cached catalog if there is one; otherwise it reads the version
 * file and catalog.json under LOCK. On a read or parse failure it returns a shared empty catalog
 * without caching it, so the next call tries again.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger2;

import java.io.IOException;

public class CatalogManager {
	
	private static final String TAG = CatalogManager.class.getSimpleName();
	
	private static final Catalog EMPTY_CATALOG = new Catalog();
	public static final Object LOCK = new Object();
	
	public static CatalogManager instance;
	
	private Context context;

	private int catalogVersion = 0;
	private Catalog catalog;
	
	private String catalogJsonPath;
	private String versionFilePath;
	
	private CatalogManager(Context context) {
		this.context = context;
		this.catalogJsonPath = CatalogFiles.getCatalogJsonPath(context);
		this.versionFilePath = CatalogFiles.getVersionFilePath(context);
	}
	
	public static CatalogManager getInstance(Context context) {
		if (instance==null) {
			instance = new CatalogManager(context);
		}
		return instance;
	}

	public Catalog getCatalog() {
		Catalog catalog;
		if (this.catalog!=null) {
			catalog = this.catalog;
		} else {
			try {
				catalog = loadCatalog();
			} catch (IOException e) {
				Logger2.logWarn(TAG, "Failed reading catalog, returning empty catalog. " + e.getLocalizedMessage());
				catalog = EMPTY_CATALOG;
			}
		}
		return catalog;
	}
	
	private Catalog loadCatalog() throws IOException {
		synchronized (LOCK) {
			try {
				// A missing, unreadable or non-numeric version file leaves the version at 0 and
				// does not stop the catalog load.
				catalogVersion = Integer.valueOf(FileUtils.readFile(versionFilePath));
			} catch (Exception e) {
				Logger2.logWarn(TAG, "No current catalog version installed / accessible.");
				catalogVersion = 0;
			}
			
			// The field is assigned only after a successful parse.
			catalog = Catalog.fromJson(FileUtils.readFile(catalogJsonPath));
			return catalog;
		}
	}
}
