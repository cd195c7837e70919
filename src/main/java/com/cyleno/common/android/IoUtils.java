/*
 * Stream, file, path and digest helpers. Reads go through readBytes, which copies an input stream
 * in buffer-sized chunks until end of stream; readString decodes that as UTF-8, and readFile
 * applies it to a file.
 */
package com.cyleno.common.android;

import android.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IoUtils {

	static public String readString(InputStream is) throws IOException {
		return readString(is, new byte[1024]);
	}

	static public String readString(InputStream is, byte[] buffer)
			throws IOException {
		return new String(readBytes(is, buffer), "UTF-8");
	}

	/**
	 * ("a/", "/b") and ("a", "b") both give "a/b"; only one leading separator is removed from the
	 * child.
	 */
	public static String joinPath(String basePath, String childPath) {
		StringBuilder path = new StringBuilder(basePath);
		return path.append(!basePath.endsWith(File.separator) ? File.separator : "")
				.append(childPath.startsWith(File.separator) ? childPath.substring(1) : childPath)
				.toString();
	}

	public static String readFile(String path, byte[] buffer) throws IOException {
		final File file = new File(path);
		FileInputStream fis = new FileInputStream(file);
		try {
			// With a null buffer, one sized to the whole file (at least one byte) is used.
			return readString(fis, buffer == null ? new byte[Math.max(1, (int) fis.getChannel().size())] : buffer);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	public static void deleteFiles(String... filePaths) {
		for (String filePath : filePaths) {
			deleteFile(filePath);
		}
	}
	
	/**
	 * Returns false for a null path, a missing path or a directory, and otherwise the result of
	 * File.delete.
	 */
	public static boolean deleteFile(String filePath) {

		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				return file.delete();
			}
		}
		return false;
	}
	
	public static boolean makeDirectory(String path, boolean recursive) {
		final File dir = new File(path);
		// Both return false when the directory already exists; mkdirs also creates missing
		// parents.
		return recursive ? dir.mkdirs() : dir.mkdir();
	}


	public static String md5Base64(InputStream is) throws IOException,
			NoSuchAlgorithmException {
		final byte[] buffer = new byte[1024];
		MessageDigest m = MessageDigest.getInstance("MD5");
		// Zero-length reads are skipped and only -1 ends the loop; the stream is closed once the
		// digest is complete.
		for (int read;;) {
			read = is.read(buffer);
			if (read > 0) {
				m.update(buffer, 0, read);
			}
			if (read == -1) {
				break;
			}
		}
		is.close();
		// Base64.DEFAULT ends the encoded text with a newline.
		return Base64.encodeToString(m.digest(), Base64.DEFAULT);
	}

	
	static public String readFile(String path) throws IOException {
		return readFile(path, (byte[])null);
	}

	public static void writeFile(String path, String str) throws IOException {
		// FileOutputStream without append truncates an existing file, so the string replaces its
		// content.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
		try {
			bw.write(str);
		} finally {
			bw.close();
		}
	}

	static public byte[] readBytes(InputStream is, byte[] buffer) throws IOException {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			for (int read;;) {
				// The buffer only sets the chunk size; the whole stream ends up in memory.
				read = is.read(buffer, 0, buffer.length);
				if (read != -1) {
					baos.write(buffer, 0, read);
				} else {
					break;
				}
			}
			baos.flush();
			return baos.toByteArray();
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
	}

	public static String md5Base64(String s) throws IOException,
			NoSuchAlgorithmException {
		return md5Base64(new ByteArrayInputStream(s.getBytes("UTF-8")));
	}

	public static boolean exists(String path) {
    	File indexFile = new File(path);
    	// True for directories as well as files.
    	return indexFile.exists();
	}


	
}
