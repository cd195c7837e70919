package com.ixneren.common.android;

/**
 * How the download's archive is built.
 */
public enum ArchiveType {
	/**
	 * The files are put in a plain zip archive.
	 */
	ZIP,

	/**
	 * The downloaded archive is verified on integrity (using checksums) before it is unzipped.
	 */
	CHECKSUMMED_ZIP
}
