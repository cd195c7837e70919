/*
 * Reads a file made of a 32-byte checksum header followed by a payload. verify compares the header
 * text, ignoring case, with FileUtils.computeHash over the bytes after the header, and throws
 * ChecksumMismatchException when they differ. openPayload returns a stream already past the
 * header; the caller must close it.
 */
package com.ixneren.common.checksum;

import com.ixneren.common.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class ChecksumFile {
	
	private static ChecksumHeader zeroHeader = new ChecksumHeader(new String(new char[32]));
	
	private String path;
	
	public ChecksumFile(String path) {
		this.path = path;
	}

	public void verify() throws IOException, NoSuchAlgorithmException {
		FileInputStream f = new FileInputStream(path);
		try {
			ChecksumHeader header = ChecksumHeader.readHeader(f);
			final String expectedChecksum = header.getHash();
			final String actualChecksum = FileUtils.computeHash(f);
			if (!expectedChecksum.equalsIgnoreCase(actualChecksum)) {
				throw new ChecksumMismatchException(expectedChecksum, actualChecksum);
			}
		} finally {
			if (f != null) {
				f.close();
			}
		}
		
	}

	public InputStream openPayload() throws IOException {
		FileInputStream f = new FileInputStream(path);
		// skip the 32 byte checksum header
		for (int i = 0 ; i < 32 ; i++) {
			f.read();
		}
		return f;
	}
}
