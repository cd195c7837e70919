package com.ixneren.common.android;

import android.content.Context;

import java.io.File;

public class StorageUtils {
  /**
   * The local directory that downloaded content (such as custom image manifests) is kept in: the
   * app's external files directory; null when there is no external storage.
   */
  public static String getContentDir(Context context) {
    File dir = context.getExternalFilesDir(null);
    return dir == null ? null : dir.getAbsolutePath();
  }
}
