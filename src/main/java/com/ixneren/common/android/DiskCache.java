/*
 * Stores streams as files under the app's external cache directory, in a subdirectory named by the
 * constructor. Each remote name maps to one of ten bucket directories, chosen by its hashCode. The
 * file name is TextUtils.hash of the name in hex, so store, contains, remove and getCachedPath all
 * reach the same path. Only store creates the bucket directory, and it does so before writing.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cache on external storage, backed by a filesystem-friendly structure.
 */
public class DiskCache {
  private String cacheRoot;

  public DiskCache(Context context, String name) throws IOException {
    File externalCacheDir = context.getExternalCacheDir();
    if (externalCacheDir == null) {
      throw new IOException("No external storage available.");
    }
    cacheRoot = externalCacheDir.getAbsolutePath() + "/" + name + "/";
  }

  /**
   * Deletes the partial file and returns false if writing fails.
   */
  public boolean store(InputStream instream, String remoteName) {
    ensureBucket(remoteName);
    String key = keyPath(remoteName);
    try {
      FileUtils.writeStream(instream, key);
    } catch (IOException e) {
      new File(key).delete();
      return false;
    }
    return true;
  }

  public String getCachedPath(String remoteName) {
    return keyPath(remoteName);
  }

  public boolean contains(String remoteName) {
    String key = keyPath(remoteName);
    return new File(key).exists();
  }

  public void remove(String remoteName) {
    String key = keyPath(remoteName);
    new File(key).delete();
  }

  private String keyPath(String remoteName) {
    return bucketFor(remoteName) + "/_" + Long.toHexString(TextUtils.hash(remoteName));
  }

  private String bucketFor(String remoteName) {
    int hashCode = remoteName.hashCode();
    // Taking abs after % keeps the bucket in 0–9 even for negative hashes: -23 % 10 is -3, which
    // gives "_3".
    int bucket = Math.abs(hashCode % 10);
    return bucketPath(bucket);
  }

  private void ensureBucket(String remoteName) {
    String bucket = bucketFor(remoteName);
    new File(bucket).mkdirs();
  }

  private String bucketPath(int bucket) {
    return cacheRoot + "_" + bucket;
  }
}
