/*
 * Output styles that DurationFormatter.formatDurationIn switches on when rendering milliseconds.
 */
package com.ixneren.common;

public enum DurationFormat {

    LONG, SHORT, PRETTY_PRINT, HHMMSSXXX, MMmSS_Ss, MM_SS;
  
}
