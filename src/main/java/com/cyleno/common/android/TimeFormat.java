/*
 * Layouts for DurationFormatter; 90061001 ms prints "1d01:01:01" as SHORT.
 */
package com.cyleno.common.android;

public enum TimeFormat {
	LONG, SHORT, PRETTY_PRINT, HHMMSSXXX, MMmSS_Ss, MM_SS
}
