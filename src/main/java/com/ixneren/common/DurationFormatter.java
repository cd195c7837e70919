/*
 * Turns a millisecond count into text in one of several DurationFormat styles, or tests a
 * timestamp's age in days. The two short entry points fix the style to LONG or SHORT and hand off
 * to formatDurationIn. That method splits the count into days, hours, minutes, seconds and
 * milliseconds once, then each style picks and joins the parts it needs.
 */
package com.ixneren.common;

import java.util.Locale;

public class DurationFormatter {

  public static String formatDuration(Locale locale, long duration) {
    return formatDurationIn(locale, duration, DurationFormat.LONG);
  }

  public static String formatShortDuration(Locale locale, long duration){
    return formatDurationIn(locale, duration, DurationFormat.SHORT);
  }

  /**
   * Each unit is the remainder left after the next larger unit is taken out. Example: 90061001 ms
   * gives 1 ms, 1 s, 1 min, 1 h, 1 day.
   */
  public static String formatDurationIn(Locale locale, long duration, DurationFormat format) {
    long millisecond = duration % 1000;
    long second = duration / 1000;

    long sec = second % 60;
    long minute = second / 60;

    long min = minute % 60;
    long hours = minute / 60;

    long h = hours % 24;
    long days = hours / 24;

    StringBuilder dur = new StringBuilder();

    switch (format) {
      case LONG:
        // LONG skips zero units, so 90061001 gives "1d 1h 1min 1s 1ms" and 0 gives an empty
        // string.
        if (days > 0) {
          dur.append(String.format(locale, "%dd ", days));
        }

        if (h > 0) {
          dur.append(String.format(locale, "%dh ", h));
        }

        if (min > 0) {
          dur.append(String.format(locale, "%dmin ", min));
        }
        if (sec > 0) {
          dur.append(String.format(locale, "%ds ", sec));
        }

        if (millisecond > 0) {
          dur.append(String.format(locale, "%dms ", millisecond));
        }
        break;
      // SHORT always shows hours, minutes and seconds, and puts days in front only when there are
      // some. Example: "1d01:01:01".
      case SHORT:
        if (days == 0) {
          dur.append(String.format(locale, "%02d:%02d:%02d", h, min, sec));
        } else {
          dur.append(String.format(locale, "%dd%02d:%02d:%02d", days, h, min, sec));
        }
        break;
      // Only the largest nonzero unit is named, and three seconds or fewer read as "now".
      case PRETTY_PRINT:
        if (days > 0) {
          dur.append(String.format(locale, "%d day", days));
          if (days > 1) {
            dur.append("s");
          }
          dur.append(" ago");
        } else if (h > 0) {
          dur.append(String.format(locale, "%d hour", h));
          if (h > 1) {
            dur.append("s");
          }
          dur.append(" ago");
        } else if (min > 0) {
          dur.append(String.format(locale, "%d minute%s ago", min, min > 1 ? "s" : ""));
        } else if (sec > 2) {
          dur.append(String.format(locale, "%d seconds ago", sec));
        } else {
          dur.append("now");
        }
        break;
      case HHMMSSXXX:
        // Days are folded into the hour field, so 90061001 gives "25:01:01.001".
        dur.append(String.format(locale, "%02d", days > 0 ? h + days * 24 : h));
        dur.append(":").append(String.format(locale, "%02d", min));
        dur.append(":").append(String.format(locale, "%02d", sec));
        dur.append(".").append(String.format(locale, "%03d", millisecond));
        break;
      case MMmSS_Ss:
        long mm = min;
        long hh = h;
        // Days and hours are folded into minutes, so 90061001 gives "1501m01.0s". Only the tenths
        // digit of the milliseconds is kept.
        if (days > 0) {
          hh += days * 24;
        }
        if (hh > 0) {
          mm += 60 * hh;
        }
        if (mm > 0) {
          dur.append(String.format(locale, "%02dm", mm));
        }
        int xxs = (int) (millisecond / 100);
        dur.append(String.format(locale, "%02d.%ds", sec, xxs));

        break;
      case MM_SS:
        long h0 = h;
        if (days > 0) {
          h0 += 24 * days;
        }
        long min0 = min;
        if (h0 > 0) {
          min0 += h0 * 60;
        }
        dur.append(String.format(locale, "%d:%02d", min0, sec));
        break;
    }

    // Removes the trailing space that LONG leaves after its last unit.
    return dur.toString().trim();
  }

  public static boolean isOlderThanDays(long time, int days) {
    // The 24L literal makes the product a long, so large day counts do not wrap around as int. The
    // result is true once time plus that many days lies before now.
    return days * 24L * 60 * 60 * 1000 + time < System.currentTimeMillis();
  }

}
