package com.ixneren.common.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixneren.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class UriToFileResolver {

	private static final String TAG = UriToFileResolver.class.getSimpleName();

	/**
	* Gets a local file path from an internet or content:// provider path.
	* Downloads the file if needed
	* @return local file path
	* @throws java.io.IOException if file cannot be retrieved
	*/
	public static String resolveLocalPath(Context context, Uri uri) throws IOException{
		String uriStr = uri.toString();
		// Target for any download or copy: the external cache directory plus the current time in
		// milliseconds and ".png".
		String localFile = FileUtils.joinPath(context.getExternalCacheDir().getAbsolutePath(), new String[] {String.valueOf(System.currentTimeMillis())+".png"});
		String resolvedPath = null;
		if (uriStr.toLowerCase(Locale.US).startsWith("http")) { 
			Logger2.logError(TAG, "downloading: " + uriStr + " to: " + localFile);
			HttpDownloader.downloadToFile(uriStr, localFile); 
			resolvedPath = localFile;
		} else if (uriStr.startsWith("file://")) { 
			resolvedPath = uri.getPath();
			Logger2.logError(TAG, "got: "+uriStr+"returning file: " + resolvedPath);
		} else {	
			Cursor cursor = null;
			try { 
				Logger2.logError(TAG, "Getting local path from contentProvider for: "+uriStr); 
				String[] projection = {
					MediaStore.Images.Media.DATA
				};
	
				// Asks the provider for the MediaStore DATA column, which may hold a direct file
				// path; a null cursor or an empty result raises IOException.
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor == null) {
					throw new IOException("can't find: " + uriStr);
				}
				int data_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	
				if (!cursor.moveToFirst()) {
					throw new IOException("can't find: " + uriStr);
				}
				resolvedPath = data_index >= 0 ? cursor.getString(data_index) : null;
				// A missing column, a null value or a nonexistent path falls back to copying the
				// provider's stream into the cache file.
				if (resolvedPath == null || !new File(resolvedPath).exists()) {   
					Logger2.logError(TAG, "downloading: " + uriStr + " to: " + localFile);
					resolvedPath = saveStream(context.getContentResolver().openInputStream(uri), localFile);
				} else { 
					Logger2.logError(TAG, "returning: " + uriStr);
				}
			} finally { 
				// Closed on every path, including when an IOException is thrown.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return resolvedPath;
	}
	
	private static String saveStream(InputStream is, String pathStr) throws IOException {
		FileUtils.writeStream(is, pathStr);
		return pathStr;
	}
  

}
