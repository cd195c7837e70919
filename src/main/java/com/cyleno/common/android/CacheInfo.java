/*
 * Keeps an etag and an expiration time for one cached file, stored as a single "etag,millis" text
 * line at the given path. load reads it back and save writes it; the fields stay null and 0 until
 * one of them is used.
 */
package com.cyleno.common.android;

import java.io.IOException;
import java.util.Locale;

/**
 * This represents the local cache info, which corresponds to each file we write to cache.
 */
public class CacheInfo {

	private String path;
	private String etag;
	private long expirationTs;

	public CacheInfo(String cacheInfoPath) {
		this.path = cacheInfoPath;
	}

	public void load() {
		String serializedInfo;
		try {
			serializedInfo = IoUtils.readFile(path);
		} catch (IOException e) {
			this.etag = null;
			this.expirationTs = 0;
			return;
		}

		// Anything other than exactly two parts, such as an etag containing a comma, deletes the
		// file and resets the fields.
		String[] split = serializedInfo.split(",");
		if (split.length != 2) {
			delete();
			this.etag = null;
			this.expirationTs = 0;
			return;
		}

		this.etag = split[0];
		// save formats a null etag with %s as "null", so that text maps back to null here.
		if (etag.equals("null")) {
			etag = null;
		}
		try {
			this.expirationTs = Long.valueOf(split[1]);
		} catch (NumberFormatException e) {
			Logger.warn("Got invalid expiration time: " + split[1]);
			this.expirationTs = 0;
			delete();
		}

	}

	public void setExpirationTs(long expirationTs) {
		this.expirationTs = expirationTs;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void delete() {
		IoUtils.deleteFile(path);
	}

	/**
	 * An expiration of 0, the value after any failed load, always counts as expired.
	 */
	public boolean isExpired() {
		return expirationTs < System.currentTimeMillis();
	}

	public String getEtag() {
		return etag;
	}

	public long getExpirationTs() {
		return expirationTs;
	}

	public void save() throws IOException {

		String serializedInfo = String.format(Locale.ENGLISH, "%s,%d", etag, expirationTs);
		IoUtils.writeFile(path, serializedInfo);

	}

	public boolean hasEtag() {
		return etag != null;
	}

	@Override
	public String toString() {
		return "CacheInfo{" +
				"etag='" + etag + '\'' +
				", expirationTs=" + expirationTs +
				'}';
	}
}
