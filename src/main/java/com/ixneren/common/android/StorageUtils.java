package com.ixneren.common.android;

import android.content.Context;

public class StorageUtils {
  /**
   * The base url of the downloadable content, from the string resource "content_server_url"; null
   * when the app defines none.
   */
  public static String getContentDir(Context context) {
    int resId = context.getResources().getIdentifier("content_server_url", "string", context.getPackageName());
    return resId == 0 ? null : context.getString(resId);
  }
}
