/*
 * Choice between faster, lower quality encoding and slower, higher quality encoding.
 */
package com.ixneren.common.android.video;

public enum EncodeQuality {
	LOW_AND_FAST,
	 HIGH_AND_SLOW
}
