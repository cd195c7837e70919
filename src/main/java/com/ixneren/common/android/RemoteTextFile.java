/*
 * Keeps a local file copy of text downloaded from a URL and refreshes it once it is older than
 * maxAgeMillis. getContents downloads synchronously when no copy exists. Otherwise it reads the
 * existing copy right away and, if stale, queues a background download on a pool of three threads
 * shared by every instance. Each key's last download time lives in the RemoteTextFiles preferences
 * under lastDownloaded_ plus the key; saveContents writes it and deleteLocalCopy resets it to 0.
 * File reads, writes, deletes and existence checks synchronize on the instance.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.FileUtils;
import com.ixneren.common.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class RemoteTextFile {
  static final String TAG = RemoteTextFile.class.getSimpleName();

  /**
   * Shared by every instance, so at most three background refreshes run at once across all files.
   */
  private static ExecutorService fetchExecutor = Executors.newFixedThreadPool(3);
  
  private String userAgent = null;
  
  private final Pattern magicPattern;
  private final String localPath;
  private final String url;
  private Context context;
  
  final String key;
  private final long maxAgeMillis;
  
  public RemoteTextFile(Context context, String key, long maxAgeMillis, String localDirName, String url, Pattern magicPattern) {
    this.context = context;
    this.key = key;
    this.maxAgeMillis = maxAgeMillis;
    this.url = url;
    // The local file is named by the key inside localDirName, so two instances with the same key
    // and directory use one file.
    this.localPath = FileUtils.joinPath(localDirName, key);
    this.magicPattern = magicPattern;
    
    Logger2.logError(TAG, "Making sure local copy storage base dir exist: " + localDirName);
    (new File(localDirName)).mkdirs();
  }
  
  public String getContents() throws IOException {
    Logger2.logWarn(key);
    Logger2.setEnabled(!ActivityViews.isTestEnvironment());
    // The first access blocks on the network and lets IOException reach the caller. When a copy
    // exists, a stale one is refreshed in the background, so this call still returns the old
    // contents.
    if (!hasLocalCopy()) {
      downloadIfChanged(0);
    } else {
      refreshIfStale();
    }
    
    // Locks so the read does not interleave with saveContents or deleteLocalCopy on this instance.
    synchronized (this) {
      return FileUtils.readFile(localPath);
    }
  }
  
  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public synchronized void deleteLocalCopy() {
    (new File(localPath)).delete();
    saveLastDownloadTime(0);
  }
  
  public synchronized boolean hasLocalCopy() {
    return (new File(localPath)).exists();
  }

  private void refreshIfStale() {
    Logger2.logWarn(key);
    final long lastDownloadTime = getPrefs().getLong(getLastDownloadedKey(), 0L);
    
    // Example: with maxAgeMillis 3600000 and a download 7200000 ms ago the difference exceeds the
    // limit, so a refresh is queued. A stored time of 0 after deleteLocalCopy makes the difference
    // the full current time.
    if (System.currentTimeMillis() - lastDownloadTime > maxAgeMillis) {
      fetchExecutor.submit(new Runnable() {
        @Override
        public void run() {
          try {
            downloadIfChanged(lastDownloadTime);
          } catch (IOException e) {
            Logger2.logError(TAG, key + " failed: ", e);
          }
        }
      });
    } else {
      Logger2.logError(TAG, "No need to refresh.");
    }
  }

  private void downloadIfChanged(long localVersionTime) throws IOException {
    Logger2.logWarn(key);
    // The last-modified check runs only when a copy exists. Without one, the file is always
    // downloaded.
    if (hasLocalCopy()) {
      Logger2.logError(TAG, "fetching last-modified from: " + url);
      long lastModified = NetworkUtils.lastModified(url, ActivityViews.getUserAgent(context, "rtf.getlastmodified"));
      
      // Skips only when the server time is strictly earlier than the local download time; equal
      // times download again. The first download passes 0 but has no local copy, so it never
      // reaches this check.
      if (lastModified < localVersionTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        Logger2.logError(TAG, String.format("Not downloading unchanged file %s, our version from: %s, server version from: %s", 
            FileUtils.getFileName(url), dateFormat.format(new Date(localVersionTime)), dateFormat.format(new Date(lastModified))));
        return;
      }
    }
    
    byte[] buf = new byte[8192];
    Logger2.logError(TAG, "reading: " + url);
    String contents = NetworkUtils.downloadString(url, userAgent, 15000, 15000, buf);
    if (magicPattern != null) {
      // matches() requires the whole content to fit the pattern, not just a prefix. A mismatch
      // throws before saveContents, so the rejected text never replaces the local copy.
      if (!magicPattern.matcher(contents).matches()) {
        throw new IOException("File from url [" + url + "] has invalid file magic, expected: " + magicPattern.toString());
      }
    }
    
    saveContents(contents);
  }

  public synchronized void saveContents(String contents) throws IOException {
    FileUtils.writeFile(localPath, contents);
    // Records when the save happened, not the server's last-modified time; downloadIfChanged later
    // compares the server value against this local time.
    saveLastDownloadTime(System.currentTimeMillis());
  }

  private void saveLastDownloadTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(getLastDownloadedKey(), time);
    editor.apply();
  }

  private String getLastDownloadedKey() {
    return "lastDownloaded_" + key;
  }

  private SharedPreferences getPrefs() {
    return context.getSharedPreferences("RemoteTextFiles", Context.MODE_PRIVATE);
  }
}
