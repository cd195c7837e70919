/*
 * Checked exception carrying a message for failures raised by Downloader.
 */
package com.ixneren.common.android;

@SuppressWarnings("serial")
class DownloadException extends Exception {	
	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
}
