/*
 * Marks a 416 reply to a byte range request, carrying the Downloader involved.
 */
package com.ixneren.common.android;

import java.io.IOException;

@SuppressWarnings("serial")
class RangeNotSatisfiableException extends IOException {

	final Downloader downloader;
	
	RangeNotSatisfiableException(Downloader downloader) {
		this.downloader = downloader;
	}
}
