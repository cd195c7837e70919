/*
 * Static helpers that fetch a URL with java.net connections, either into a file or as a string
 * read through a buffer the caller supplies. A third helper reports whether an active, connected
 * network exists. IO failures propagate to the caller as IOException, and any HTTP connection
 * opened is disconnected in a finally block.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixneren.common.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloader {
  private static final String TAG = HttpDownloader.class.getSimpleName();
  
  /**
   * The connection is cast straight to HttpURLConnection, so the URL must use an http or https
   * scheme.
   */
  public static void downloadToFile(String urlString, String filePath) throws IOException {
    HttpURLConnection urlConnection = null;
    try {
      URL url = new URL(urlString);
      urlConnection = (HttpURLConnection) url.openConnection();
      
      BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
      FileUtils.writeStream(in, filePath);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }
  
  public static String downloadToBytes(String urlString, byte[] buffer) throws IOException {
    HttpURLConnection httpConnection = null;
    BufferedInputStream in = null;
    try {
      URL url = new URL(urlString);
      URLConnection urlConnection = url.openConnection();
      // Other connection types are still read, but only HTTP connections are tracked for
      // disconnecting.
      if (urlConnection instanceof HttpURLConnection) {
        httpConnection = (HttpURLConnection) urlConnection;
      }
      
      in = new BufferedInputStream(urlConnection.getInputStream());
      return FileUtils.readString(in, buffer);
    } finally {
      if (httpConnection != null) {
        httpConnection.disconnect();
      }
      if (in != null) {
        in.close();
      }
    }
  }
  
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager conMngr = (ConnectivityManager) (context.getSystemService("connectivity"));
    NetworkInfo info = conMngr.getActiveNetworkInfo();
    // When there is no active network the info is null, so the result is false.
    return (info != null && info.isConnected());
  }
  
}
