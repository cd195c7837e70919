/*
 * Holds the checksum text from the first 32 bytes of a stream; readFully throws EOFException if
 * fewer arrive, and the bytes are decoded with the platform default charset.
 */
package com.ixneren.common.checksum;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/* package */ class ChecksumHeader {
	private String hash;
	
	/* package */ ChecksumHeader(String hash) {
		this.hash = hash;
	}

	/* package */ static ChecksumHeader readHeader(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		byte[] buffer = new byte[32];
		dis.readFully(buffer);
		
		return new ChecksumHeader(new String(buffer));
	}
	
	/* package */ String getHash() {
		return hash;
	}
	
	
}
