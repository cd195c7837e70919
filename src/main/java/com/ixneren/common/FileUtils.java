package com.ixneren.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static file helpers: paths, reading and writing, hashes and zip archives. Texts are UTF-8.
 */
public class FileUtils {

	/**
	 * Joins the parts to the base with one '/' at each seam. The base may be a URL: its "//" stays.
	 */
	public static String joinPath(String base, String... parts) {
		StringBuilder b = new StringBuilder(base);
		for (String part : parts) {
			boolean slashBefore = b.length() > 0 && b.charAt(b.length() - 1) == '/';
			boolean slashAfter = part.startsWith("/");
			if (slashBefore && slashAfter) {
				b.append(part, 1, part.length());
			} else if (slashBefore || slashAfter || b.length() == 0) {
				b.append(part);
			} else {
				b.append('/').append(part);
			}
		}
		return b.toString();
	}

	/** The last segment of a path or URL, without a query. */
	public static String getFileName(String pathOrUrl) {
		String path = pathOrUrl;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The extension of the file name, without the dot; "" when it has none. */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getNameWithoutExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** A file name that is the same for the same URL and differs for different ones: its MD5, with the extension. */
	public static String urlToFileName(String url) {
		String extension = getExtension(url);
		try {
			String name = toHex(MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")));
			return extension.length() == 0 ? name : name + "." + extension;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static void deleteRecursively(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child.getPath());
			}
		}
		file.delete();
	}

	/** Makes the directory, with its missing parents when recursive is set. */
	public static boolean createDirectory(String path, boolean recursive) {
		File dir = new File(path);
		return recursive ? dir.mkdirs() : dir.mkdir();
	}

	public static void copyFile(String source, String destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			writeStream(in, destination);
		} finally {
			in.close();
		}
	}

	public static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return readString(in, new byte[8192]);
		} finally {
			in.close();
		}
	}

	/** Reads the stream to its end as text, using the buffer for each read. */
	public static String readString(InputStream in, byte[] buffer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void writeFile(String path, String contents) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(contents.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Writes the rest of the stream to the file; the caller closes the stream. */
	public static void writeStream(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/** The MD5 of the file, as 32 hex digits. */
	public static String computeMd5(String path) throws IOException, NoSuchAlgorithmException {
		InputStream in = new FileInputStream(path);
		try {
			return computeHash(in);
		} finally {
			in.close();
		}
	}

	/** The MD5 of the rest of the stream, as 32 hex digits. */
	public static String computeHash(InputStream in) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			digest.update(buffer, 0, n);
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder b = new StringBuilder(bytes.length * 2);
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}

	public static void unzip(String zipPath, String destinationDir) throws IOException {
		InputStream in = new FileInputStream(zipPath);
		try {
			unzip(in, destinationDir);
		} finally {
			in.close();
		}
	}

	/** Unpacks the zip stream into the directory. */
	public static void unzip(InputStream in, String destinationDir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		String root = new File(destinationDir).getCanonicalPath();
		while ((entry = zip.getNextEntry()) != null) {
			File target = new File(destinationDir, entry.getName());
			String canonical = target.getCanonicalPath();
			if (!canonical.equals(root) && !canonical.startsWith(root + File.separator)) {
				throw new IOException("Zip entry is outside the destination: " + entry.getName());
			}
			if (entry.isDirectory()) {
				target.mkdirs();
			} else {
				target.getParentFile().mkdirs();
				writeStream(zip, target.getPath());
			}
		}
	}
}
