package com.ixneren.common.android;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
  /**
   * The day of the week, e.g. "sunday" in an English locale.
   */
  public static String formatDatePart(long millis) {
    return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(millis));
  }

  /**
   * The date as the device's locale writes it, e.g. "March 4, 2016".
   */
  public static String formatLocalizedDate(Context context, long millis) {
    return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
  }
}
