/*
 * Pairs an exported file path with a Uri; ImageExporter.export fills only the path and leaves the
 * Uri null until setUri.
 */
package com.ixneren.photosuite.editor;

import android.net.Uri;

public class ExportResult {
	private String path;
	private Uri uri;
	
	public ExportResult(String path, Uri uri) {
		this.path = path;
		this.uri = uri;
	}
	
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
	
	public String getPath() {
		return path;
	}
}
