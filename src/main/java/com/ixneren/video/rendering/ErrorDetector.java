/*
 * Keeps the distinct FFmpeg mux return codes seen since the last report as one string under
 * "ERROR_CODES" in private preferences. The FFmpeg mux calls recordError on each failure and
 * reportAndClearErrors on each success, so codes from failed attempts are sent as one analytics
 * event once a later mux succeeds.
 */
package com.ixneren.video.rendering;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.StringUtils;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.AnalyticsFactory;

import java.util.HashSet;
import java.util.Set;

/** Distinguishes and reports various muxing errors. */
public class ErrorDetector {

  public static void reportAndClearErrors(Context context) {
    SharedPreferences sp = context.getSharedPreferences("error_detector", Context.MODE_PRIVATE);
    String errorCodesString = sp.getString("ERROR_CODES", null);

    // Null or empty means nothing was recorded since the last report, so no event is sent.
    if (!TextUtils.isNullOrEmpty(errorCodesString)) {
      // some errors were recovered from while muxing.
      AnalyticsFactory.getAnalytics().trackEventWithParams("error_mux_recovered_from", new String[] {errorCodesString});

      // delete the error codes, because we reported, no point in keeping them around
      SharedPreferences.Editor editor = sp.edit();
      editor.remove("ERROR_CODES");
      editor.apply();
    }
  }

  public static void recordError(Context context, int returnCode) {
    String errorCode = String.valueOf(returnCode);
    SharedPreferences sp = context.getSharedPreferences("error_detector", Context.MODE_PRIVATE);
    String errorCodesString = sp.getString("ERROR_CODES", null);
    Set<String> errorCodes = StringUtils.stringToSet(errorCodesString);
    if (errorCodes == null) {
      errorCodes = new HashSet<String>();
    }
    // A code already stored is skipped, so repeats of one failure are reported once; codes 1, then
    // 1, then 2 leave a set of two.
    if (!errorCodes.contains(errorCode)) {
      errorCodes.add(errorCode);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString("ERROR_CODES", StringUtils.setToString(errorCodes));
      editor.apply();
    }
  }
}
