/*
 * Turns a millisecond count into text in one of the TimeFormat layouts. The count is split into
 * days, hours, minutes, seconds and milliseconds, and each switch case joins those parts its own
 * way.
 */
package com.cyleno.common.android;

import java.util.Locale;

public class DurationFormatter {

	/**
	 * Formats a duration given in milliseconds using {@link TimeFormat#SHORT}.
	 */
	public static String format(Locale locale, long milliseconds) {
		return format(locale, milliseconds, TimeFormat.SHORT);
	}
	
	public static String format(Locale locale, long milliseconds, TimeFormat format) {
		// Days have no upper bound while the other parts wrap; e.g. 90061001 ms splits into 1 day,
		// 1 hour, 1 minute, 1 second and 1 millisecond.
		final long milli = milliseconds % 1000;
		final long seconds = (milliseconds / 1000) % 60;
		long minutes = (milliseconds / (1000 * 60)) % 60;
		long hours = (milliseconds / (1000 * 60 * 60)) % 24;
		final long days = ((milliseconds / (1000 * 60 * 60)) / 24);
		StringBuilder time = new StringBuilder();
		
		switch (format) {
		case LONG:
			// Zero parts are skipped, so 90061001 ms gives "1d 1h 1min 1s 1ms" and 0 ms gives an
			// empty string once the trailing space is trimmed.
			if (days > 0) time.append(String.format(locale, "%dd ", days));
			if (hours > 0) time.append(String.format(locale, "%dh ", hours));
			if (minutes > 0) time.append(String.format(locale, "%dmin ", minutes));
			if (seconds > 0) time.append(String.format(locale, "%ds ", seconds));
			if (milli > 0) time.append(String.format(locale, "%dms ", milli));
			break;
			
		case SHORT:
			// 90061001 ms gives "1d01:01:01"; under a day the day part is left off.
			if (days == 0) {
				time.append(String.format(locale, "%02d:%02d:%02d", hours, minutes, seconds));
			} else {
				time.append(String.format(locale, "%dd%02d:%02d:%02d", days, hours, minutes, seconds));
			}
			
			break;
			
		case PRETTY_PRINT:

			// Only the largest nonzero unit is shown, and anything up to 2 seconds prints "now".
			if (days > 0) {
				time.append(String.format(locale, "%d day", days));
				if (days > 1) {
					time.append("s");
				}
				time.append(" ago");
			} else if (hours > 0) {
				time.append(String.format(locale, "%d hour", hours));
				if (hours > 1) {
					time.append("s");
				}
				time.append(" ago");
			} else if (minutes > 0) {
				time.append(String.format(locale, "%d minute", minutes));
				if (minutes > 1) {
					time.append("s");
				}
				time.append(" ago");
			} else if (seconds > 2) {
				time.append(String.format(locale, "%d seconds ago", seconds));
			} else {
				time.append("now");
			}
			break;
		case HHMMSSXXX:

			// Days fold into the hours, so 90061001 ms prints "25:01:01.001".
			time.append(String.format(locale, "%02d", days>0 ? hours+days*24 : hours))
				.append(":")
				.append(String.format(locale, "%02d", minutes))
				.append(":")
				.append(String.format(locale, "%02d", seconds))
				.append(".")
				.append(String.format(locale, "%03d", milli));
			break;
		case MMmSS_Ss:

			// Days and hours fold into minutes, printed only when nonzero; 90061001 ms gives
			// "1501m01.0s" and 5300 ms gives "05.3s".
			int tenths = (int) (milli / 100);
			if (days > 0){
				hours = hours + days * 24;
			}
			if (hours > 0){
				minutes = minutes + hours * 60;
			}

			if (minutes > 0){
				time.append(String.format(locale, "%02dm", minutes));
			}
			time.append(String.format(locale, "%02d.%ds", seconds, tenths));


			break;

		case MM_SS:
			if (days > 0){
				hours = hours + days * 24;
			}
			if (hours > 0){
				minutes = minutes + hours * 60;
			}

			// 90061001 ms gives "1501:01"; minutes are not padded, so 61000 ms gives "1:01".
			time.append(String.format(locale, "%d:%02d", minutes,seconds));

			break;

		}

		return time.toString().trim();
	}

}
