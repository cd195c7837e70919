/*
 * Streams a URL into a local file, resuming from what is already on disk, and can check an MD5 sum
 * before reporting to a ResultCallback. run drives the sequence: downloadWithRetry repeats
 * downloadToFile. Each attempt measures the local file, opens an HTTP connection that may carry a
 * Range header, and copies the body while sending percent progress. The connection,
 * bytesDownloaded and lastPercent are instance state shared across those steps, so one instance
 * serves one transfer at a time. The static download method runs a Downloader on the calling
 * thread into the external cache, then unzips and deletes the result.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.IoUtils;
import com.ixneren.common.ProgressCallback;
import com.ixneren.common.checksum.ChecksumFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used to download files while monitoring progress.
 * A partially downloaded local file is resumed using a byte range request.
 */
public class Downloader implements Runnable {

	private final static String LOG_TAG = "Downloader";
	private String localPath;
	private String url;
	private String expectedMd5;
	private String fileKey;

	/**
	 * Counts the bytes on disk plus the bytes written so far, and is seeded with the resume
	 * offset, so progress covers the whole file.
	 */
	private long bytesDownloaded;
	private int lastPercent;
	private HttpURLConnection connection;
	private ResultCallback<String> listener;

	private boolean failOnNetworkError;

	public Downloader(String url, String localPath, String expectedMd5, boolean failOnNetworkError, ResultCallback<String> listener) {
		this.url = url;
		this.localPath = localPath;
		this.fileKey = FileUtils.getFileName(localPath);
		this.expectedMd5 = expectedMd5;
		this.failOnNetworkError = failOnNetworkError;
		this.listener = listener;
	}
	
	/**
	 * Reusable 32 KB copy buffer; sharing it keeps one instance to one transfer at a time.
	 */
	byte buffer[] = new byte[32 * 1024];
	
	/**
	 * Any Throwable from any step, including a NumberFormatException from a bad Content-Length,
	 * ends up in onError instead of propagating.
	 */
	public void run() {
		
		try {
			downloadWithRetry();
			
			if (expectedMd5 != null) {
				verifyChecksum();
			}
			
			onDownloadFinished();
			
			notifySuccess();
		} catch (Throwable exception) {
			notifyError(exception);
		}
	}
	
	/**
	 * Each new attempt re-reads the local file length, so a retry after a dropped connection
	 * resumes where the previous one stopped.
	 */
	private void downloadWithRetry() throws DownloadException, IOException {
		while (true) {
			try {
				downloadToFile();
				return;
			} catch (SocketException se) {
				if (failOnNetworkError) {
					throw se;
				}
				Logger2.logWarn(LOG_TAG, "Network connectivity issue, retrying.");
			} catch (SocketTimeoutException ste) {
				if (failOnNetworkError) {
					throw ste;
				}
				Logger2.logWarn(LOG_TAG, "Network connectivity issue, retrying.");
			} catch (RangeNotSatisfiableException rnse) {
				Logger2.logError(LOG_TAG, "Got: NotSatisfiable");
				return;
			}
		}		
	}
	
	private void notifySuccess() {
		if (listener != null) {
			listener.onResult(fileKey);
		}
	}
	
	private void notifyError(Throwable error) {
		if (listener != null) {
			listener.onError(error);
		}
	}
	
	private void notifyProgress(int progressPercent) {
		if (listener != null) {
			listener.onProgress(progressPercent);
		}
	}
	
	/**
	 * Sent just before the MD5 check, through onRetry with code 3.
	 */
	private void notifyVerifying() {
		if (listener != null) {
			listener.onRetry(3);
		}
	}
	
	private void downloadToFile() throws DownloadException, IOException {
		FileOutputStream fos = null;

		boolean fileExists = false;
		long startOffset = 0;

		File file = new File(localPath);
		// An existing file sets the resume point to its length and opens in append mode; otherwise
		// the file is written from byte 0.
		if (file.exists() && file.isFile()) {
			fileExists = true;
			startOffset = file.length();
			bytesDownloaded = startOffset;
		}

		try {
			fos = openOutputFile(fileKey, fileExists);
			transferFromOffset(url, fos, startOffset);
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}

	private void onDownloadFinished() {
		
	}
	
	private void verifyChecksum() throws DownloadException {
		String path = localPath;
		
		Logger2.logError(LOG_TAG, "Verifying: " + path + "...");
		notifyVerifying();
		
		try {
			// On a mismatch the file is deleted, so a later attempt starts from scratch rather
			// than appending to bad data.
			if (!matchesChecksum(path, expectedMd5)) {
				long bytes = new File(path).length();
				FileUtils.deleteFile(path);
				throw new DownloadException("Possible bad SD-Card. MD5 sum incorrect for file: " + fileKey + " its length: " + bytes);
			}
		} catch (NoSuchAlgorithmException e) {
			Logger2.logError(LOG_TAG, "can't find MD5 algorithm.", e);
		} catch (IOException e) {
			throw new DownloadException("Error reading downloaded file: " + fileKey);
		}
		
	}
	
	private boolean matchesChecksum(String localPath, String md5) throws IOException, NoSuchAlgorithmException {
		String checkSumStr = FileUtils.computeMd5(localPath);
		// The comparison ignores case, so upper- and lower-case hex sums both match.
		boolean consisten = checkSumStr.equalsIgnoreCase(md5); 
		if (!consisten) {
			String msg = "Inconsisten checksum for [" + localPath + "] checksum [" + checkSumStr + "] expected checksum [" + md5 + "]";
			Logger2.logError2(msg);
			Logger.getSink().logMessage(msg);
		}
		return consisten;
	}
	
	private long getContentLength() {
		String encodedContentLength = connection.getHeaderField("Content-Length");
		
		long contentLength = -1;
		if (encodedContentLength != null) {
			contentLength = Long.parseLong(encodedContentLength);
		}
		return contentLength;
	}
	
	private InputStream openStream(String urlString, long startOffset) throws IOException {
		
		InputStream taskStream = null;
		
		Logger2.logError(LOG_TAG, "Get " + urlString + " start offset: " + startOffset);
		connection = (HttpURLConnection) new URL(urlString).openConnection();
		
		
		int expectedStatusCode = HttpURLConnection.HTTP_OK;
		
		// Resuming asks for everything from the offset on, and then 206 Partial Content is the
		// reply that fits.
		if (startOffset > 0) {
			String byteRangeString = "bytes=" + startOffset + "-";
			Logger2.logError(LOG_TAG, "requesting byte range " + byteRangeString);
			connection.setRequestProperty("Range", byteRangeString);
			expectedStatusCode = HttpURLConnection.HTTP_PARTIAL;
		}
		
		int statusCode = connection.getResponseCode();

		// When a 200 comes back to a range request, startOffset keeps its value and the skip loop
		// below drops that many bytes. Other codes, except a 416 to a range request, become an
		// IOException, which the retry loop does not catch.
		if (statusCode != expectedStatusCode) {
			if (statusCode == HttpURLConnection.HTTP_OK && expectedStatusCode == HttpURLConnection.HTTP_PARTIAL) {
				// the whole content is sent, so the bytes already on disk are skipped
				Logger2.logWarn(LOG_TAG, "Byte range request ignored");
			} else if (expectedStatusCode == HttpURLConnection.HTTP_PARTIAL && statusCode == 416) {
				throw new RangeNotSatisfiableException(this);
			} else {
				throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatusCode);
			}
		} else {
			// the stream starts at the requested offset, nothing to skip
			startOffset = 0;
		}
		taskStream = connection.getInputStream();
		long remaining = startOffset;
		// skip may move fewer bytes than asked, or none at all. A single read then tells a stalled
		// skip from the end of the stream. Example: with 1000 bytes on disk and a full 200 body,
		// 1000 bytes are discarded before copying.
		while (remaining > 0) {
			long skipped = taskStream.skip(remaining);
			if (skipped <= 0) {
				if (taskStream.read() < 0) {
					throw new IOException("Stream ended before offset " + startOffset);
				}
				skipped = 1;
			}
			remaining -= skipped;
		}

		return taskStream;
	}
	
	private void transferFromOffset(String url, FileOutputStream fos,
			long startOffset) throws DownloadException, IOException {
		
		// A negative offset would produce an invalid Range header.
		if (startOffset < 0) {
			throw new IllegalArgumentException("Negative startOffset:" + startOffset);
		}
		
		InputStream is = openStream(url, startOffset);
		try {
			copyStream(is, fos);
		} finally {
			// Closing and disconnecting in finally frees the connection even when the copy throws.
			is.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	private FileOutputStream openOutputFile(String downloadfileName, boolean append) throws DownloadException, FileNotFoundException {
		File file = new File(localPath);
		
		File dir = file.getParentFile();
		// Parent directories are created on demand; their absence after mkdirs is reported as a
		// DownloadException.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.exists()) {
			throw new DownloadException("Could not create directory " + dir.toString());
		}
		FileOutputStream fos = new FileOutputStream(file, append);
		return fos;
		
	}

	private long copyStream(InputStream is, FileOutputStream fos)
			throws DownloadException, IOException {
		
		long contentLength = getContentLength();
		// Example: with 1000 bytes on disk, a 206 reply with Content-Length 4000 gives a total of
		// 5000. After 1500 more bytes, bytesDownloaded is 2500 and progress is 50%.
		if (contentLength > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
			// A partial reply's length counts only the rest; the bytes already on disk come first.
			contentLength += bytesDownloaded;
		}
		
		long totalBytes = 0;
		while (true) {
			// Checked on every chunk, so interrupting the thread stops the transfer after at most
			// one more read.
			if (Thread.interrupted()) {
				Logger2.logWarn(LOG_TAG, "downloader thread interrupted.");
				if (connection != null) {
					connection.disconnect();
				}
				throw new DownloadException("Thread interrupted");
			}
			int bytesRead = is.read(buffer);
			if (bytesRead < 0) {
				break;
			}
			
			totalBytes += bytesRead;
			fos.write(buffer, 0, bytesRead);
			
			bytesDownloaded += bytesRead;
			// With no usable Content-Length no progress is sent. Otherwise a percent goes out only
			// when it changes and lies in 1..100.
			if (contentLength > 0) {
				int percDone = (int) (((float) bytesDownloaded / contentLength) * 100);

				if (percDone != lastPercent && percDone >= 1 && percDone <= 100) {
					lastPercent = percDone;
					notifyProgress(percDone);
				}
			}
		}
		return totalBytes;
	}
	
	/**
	 * Downloads the file at 'url' into the external cache directory, reporting progress
	 * through the callback. If it succeeds, extracts the archive into localDownloadDir
	 * and deletes the downloaded file.
	 */
	public static boolean download(Context context, final String url, ArchiveType archiveType, final String localDownloadDir, final ProgressCallback<Integer> progressCallback) {

		// Without a network it returns false at once and logs an error for the caller.
		if (!HttpDownloader.isNetworkAvailable(context)) {
			Logger2.logWarn2("Can't download, no network!");
			Logger.getSink().logError(new IllegalStateException("Tried to download when not in network (clients should verify before and issue a message to the user)"));
			return false;
		}

		final String fileKey = FileUtils.getFileName(url);
		boolean success = false;
		// A null external cache directory leaves success false.
		File downloadCacheDir = context.getExternalCacheDir();
		if (downloadCacheDir != null) {
			String cacheZipFilePath = FileUtils.joinPath(downloadCacheDir.getAbsolutePath(), fileKey);
			Logger2.logError(LOG_TAG, "Running download of: " + url + " to: " + cacheZipFilePath);

			// The callbacks set this flag. Because run() is called directly on this thread, the
			// flag is final by the time it is checked below. failOnNetworkError is true, so socket
			// errors end the attempt, and no MD5 is passed.
			final AtomicBoolean isDone = new AtomicBoolean(false);
			Downloader downloader = new Downloader(url, cacheZipFilePath, null, true, new ResultCallback<String>() {
				public void onResult(String result) {
					Logger2.logError(LOG_TAG, "download got onDone");
					isDone.set(true);
				}

				public void onProgress(int percent) {
					if (progressCallback != null) {
						progressCallback.onProgress(percent);
					}
				}

				public void onRetry(int reason) {
					// do nothing
				}

				public void onError(Throwable error) {
					Logger2.logError(LOG_TAG, "download Error: ", error);
					Logger.getSink().logError(error);
					isDone.set(false);
				}
			});
			downloader.run();

			// Only a successful transfer is unzipped. After a failure the partial file stays in
			// the cache, and a later call for the same name resumes it with a range request.
			if (isDone.get()) {
				try {
					File containerDir = new File(cacheZipFilePath);
					if (!containerDir.exists()) {
						Logger2.logError(LOG_TAG, "Creating path " + cacheZipFilePath);
						containerDir.mkdir();
					}

					Logger2.logError(LOG_TAG, "unzipping download from: " + cacheZipFilePath + " to: " + localDownloadDir);
					
					// For CHECKSUMMED_ZIP the archive is verified first; a missing hash algorithm
					// is only logged, and the payload is unzipped.
					if (archiveType == ArchiveType.CHECKSUMMED_ZIP) {
						ChecksumFile checksumFile = new ChecksumFile(cacheZipFilePath);
						try {
							checksumFile.verify();
						} catch (NoSuchAlgorithmException e) {
							Logger.getSink().logError(e);
						}
						FileUtils.unzip(checksumFile.openPayload(), localDownloadDir);
					} else {
						FileUtils.unzip(cacheZipFilePath, localDownloadDir);
					}
					
					Logger2.logError(LOG_TAG, "unzipping completed");
				} catch (IOException e) {
					Logger2.logInfo(LOG_TAG, "Error: ", e);
					isDone.set(false);
				} finally {
					Logger2.logError(LOG_TAG, "Deleting zip file");
					// Runs whether unzipping worked or not, so the cached archive never outlives
					// an extract attempt.
					new File(cacheZipFilePath).delete();
				}
			}

			// Success needs both the download and the extract to finish; an IOException while
			// unzipping clears the flag.
			success = isDone.get();
		}

		return success;
	}
}
