/*
 * Tests downloads, resumable transfers, archive unpacking, cached remote text files, URL caches,
 * URI resolution and a disk cache against a JDK HTTP server on the loopback interface. Setup
 * builds the server with fixed routes: a 36-byte body that honours Range requests and records each
 * Range header, a plain zip and a checksum-prefixed zip, a text file with and without its trailing
 * marker, and an image path. The send helper writes status and body for every route. A Recorder
 * captures what a Downloader reports, so after a synchronous run tests can check the result,
 * error, progress and retry calls.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ixneren.common.ProgressCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads, caches and remote files, served by a local JDK HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
  /**
   * 36 ASCII bytes; the resume test writes the first 10 itself and expects the rest through a
   * Range request.
   */
  private static final byte[] BODY = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.US_ASCII);

  private HttpServer server;
  private String base;
  /**
   * Each request's Range header in arrival order, recorded as the string null when the header is
   * absent.
   */
  private final List<String> ranges = new ArrayList<String>();
  private Context context;
  private byte[] zip;

  @Before
  public void startServer() throws Exception {
    context = RuntimeEnvironment.getApplication();
    zip = zipOf("a/hello.txt", "hello");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/file.bin", exchange -> {
      String range = exchange.getRequestHeaders().getFirst("Range");
      ranges.add(String.valueOf(range));
      if (range == null) {
        send(exchange, 200, BODY);
      } else {
        // Stripping every non-digit turns bytes=10- into 10. A request starting at or past the end
        // gets 416 with no body; any other gets 206 with the tail from that offset.
        int from = Integer.parseInt(range.replaceAll("\\D", ""));
        send(exchange, from >= BODY.length ? 416 : 206, Arrays.copyOfRange(BODY, Math.min(from, BODY.length), BODY.length));
      }
    });
    server.createContext("/pack.zip", exchange -> send(exchange, 200, zip));
    ByteArrayOutputStream czip = new ByteArrayOutputStream();
    // Prefixing the lowercase hex MD5 of the zip to the zip itself gives the checksummed-archive
    // layout.
    czip.write(md5(zip).getBytes(StandardCharsets.US_ASCII));
    czip.write(zip);
    server.createContext("/pack.czip", exchange -> send(exchange, 200, czip.toByteArray()));
    server.createContext("/levels.json", exchange -> {
      // This route ends with the eof field that the remote text file's pattern requires.
      exchange.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
      send(exchange, 200, "{\"levels\":[],\"_eof\":\"eof\"}".getBytes(StandardCharsets.UTF_8));
    });
    // Truncated JSON without the eof field, which must be refused.
    server.createContext("/bad.json", exchange -> send(exchange, 200, "{\"levels\":[".getBytes(StandardCharsets.UTF_8)));
    server.createContext("/img.png", exchange -> send(exchange, 200, BODY));
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    // HEAD requests and 416 or 404 answers are sent with length -1, which the JDK server treats as
    // having no body.
    if (exchange.getRequestMethod().equals("HEAD") || status == 416 || status == 404) {
      exchange.sendResponseHeaders(status, -1);
    } else {
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
    }
    exchange.close();
  }

  private static byte[] zipOf(String name, String text) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      out.putNextEntry(new ZipEntry(name));
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  /**
   * Lowercase hex MD5, two digits per byte, used both as the czip prefix and as the expected
   * checksum.
   */
  private static String md5(byte[] data) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  /** Records what a Downloader reports. */
  static class Recorder implements ResultCallback<String> {
    String result;
    Throwable error;
    final List<Integer> progress = new ArrayList<Integer>();
    int verifying;

    @Override public void onProgress(int percent) { progress.add(percent); }
    @Override public void onResult(String result) { this.result = result; }
    @Override public void onError(Throwable t) { error = t; }
    /**
     * onRetry calls are counted under verifying; the resume test expects exactly one.
     */
    @Override public void onRetry(int delay) { verifying++; }
  }

  @Test
  public void httpDownloaderFetchesToFileAndToText() throws Exception {
    File target = new File(context.getCacheDir(), "plain.bin");
    // downloadToFile writes the whole body; downloadToBytes returns it as text, reading through an
    // 8-byte buffer smaller than the body.
    HttpDownloader.downloadToFile(base + "/file.bin", target.getPath());
    assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    assertEquals(new String(BODY, StandardCharsets.US_ASCII), HttpDownloader.downloadToBytes(base + "/file.bin", new byte[8]));
    assertTrue(HttpDownloader.isNetworkAvailable(context));
  }

  @Test
  public void downloaderResumesAPartialFileAndChecksIts() throws Exception {
    File target = new File(context.getCacheDir(), "dl/resume.bin");
    target.getParentFile().mkdirs();
    Files.write(target.toPath(), Arrays.copyOf(BODY, 10));
    Recorder recorder = new Recorder();
    // With 10 of 36 bytes already on disk, the run asks for bytes=10-, appends the 26-byte tail,
    // verifies the whole file against the MD5 and reports the file name.
    new Downloader(base + "/file.bin", target.getPath(), md5(BODY), true, recorder).run();

    assertEquals(null, recorder.error);
    assertEquals("resume.bin", recorder.result);
    assertEquals("bytes=10-", ranges.get(0));
    assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    assertEquals(1, recorder.verifying);
    assertFalse(recorder.progress.isEmpty());

    // Complete already: the server answers 416, which counts as done.
    Recorder again = new Recorder();
    // The file is now complete, so the request starts at 36 and the server answers 416; the run
    // still reports the name, and no checksum is passed.
    new Downloader(base + "/file.bin", target.getPath(), null, true, again).run();
    assertEquals("resume.bin", again.result);
  }

  @Test
  public void downloaderDeletesAFileWithTheWrongChecksum() {
    File target = new File(context.getCacheDir(), "dl/bad.bin");
    Recorder recorder = new Recorder();
    new Downloader(base + "/file.bin", target.getPath(), "00000000000000000000000000000000", true, recorder).run();
    assertTrue(recorder.error instanceof DownloadException);
    // The failed download leaves no file behind.
    assertFalse(target.exists());
  }

  @Test
  public void downloadUnzipsPlainAndChecksummedArchives() throws Exception {
    final List<Integer> progress = new ArrayList<Integer>();
    ProgressCallback<Integer> callback = value -> progress.add(value);
    File plainDir = new File(context.getFilesDir(), "plain");
    // The zip is fetched into the external cache, unpacked under the target, reported up to 100
    // percent and then deleted.
    assertTrue(Downloader.download(context, base + "/pack.zip", ArchiveType.ZIP, plainDir.getPath(), callback));
    assertEquals("hello", new String(Files.readAllBytes(new File(plainDir, "a/hello.txt").toPath()), StandardCharsets.UTF_8));
    assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    assertFalse("the archive is deleted", new File(context.getExternalCacheDir(), "pack.zip").exists());

    File packDir = new File(context.getFilesDir(), "pack");
    // The checksummed form is verified before unpacking; a null callback is allowed.
    assertTrue(Downloader.download(context, base + "/pack.czip", ArchiveType.CHECKSUMMED_ZIP, packDir.getPath(), null));
    assertTrue(new File(packDir, "a/hello.txt").exists());

    // The server has no such route and answers 404, so download returns false.
    assertFalse(Downloader.download(context, base + "/missing.zip", ArchiveType.ZIP, packDir.getPath(), null));
  }

  @Test
  public void remoteTextFileDownloadsOnceAndRejectsTextWithoutItsMagic() throws Exception {
    // DOTALL lets .* span newlines, so the marker may appear anywhere, with any text before or
    // after it.
    Pattern magic = Pattern.compile(".*,\"_eof\":\"eof\"\\}.*", Pattern.DOTALL);
    String dir = new File(context.getFilesDir(), "rtf").getPath();
    // 3600000 ms is one hour; the first read fetches the file and keeps a local copy.
    RemoteTextFile file = new RemoteTextFile(context, "levels.json", 3600000L, dir, base + "/levels.json", magic);
    assertEquals("{\"levels\":[],\"_eof\":\"eof\"}", file.getContents());
    assertTrue(file.hasLocalCopy());
    file.saveContents("{\"local\":1,\"_eof\":\"eof\"}");
    // A copy saved locally within that hour is returned as saved rather than refetched.
    assertEquals("a fresh copy is returned as it is", "{\"local\":1,\"_eof\":\"eof\"}", file.getContents());

    RemoteTextFile bad = new RemoteTextFile(context, "bad.json", 3600000L, dir, base + "/bad.json", magic);
    try {
      bad.getContents();
      fail("text without the magic is refused");
    } catch (IOException expected) {
      assertFalse(bad.hasLocalCopy());
    }
  }

  @Test
  public void urlCacheDownloadsKeepsOrderPassesLocalPathsAndListsFailures() throws Exception {
    final String good = base + "/img.png";
    final String missing = base + "/missing.png";
    final String local = "/sdcard/local.jpg";
    File baseDir = new File(context.getFilesDir(), "urls");
    baseDir.mkdirs();
    final String basePath = baseDir.getPath();
    final Object[] outcome = new Object[3];
    final CountDownLatch done = new CountDownLatch(1);
    // downloadAll reports once and asynchronously; the callback copies its lists into the array
    // and releases the latch the test waits on.
    new UrlCache(context.getCacheDir()).downloadAll(Arrays.asList(local, good, missing), basePath, 2, 10000,
        (allSuccessful, results, failedUrls) -> {
          outcome[0] = allSuccessful;
          outcome[1] = new ArrayList<>(results);
          outcome[2] = new ArrayList<>(failedUrls);
          done.countDown();
        });
    assertTrue(done.await(20, TimeUnit.SECONDS));
    assertEquals(false, outcome[0]);
    @SuppressWarnings("unchecked") List<DownloadResult> results = (List<DownloadResult>) outcome[1];
    // Only the two successes appear in results, in input order: the local path first, then the
    // downloaded one.
    assertEquals(2, results.size());
    assertEquals(local, results.get(0).getPath());
    // A local path passes through unchanged and needs no decoding, while a downloaded file is
    // marked as needing it.
    assertFalse(results.get(0).requiresDecoding());
    assertEquals(UrlCache.getCacheFilePath(basePath, good), results.get(1).getPath());
    assertTrue(results.get(1).requiresDecoding());
    assertArrayEquals(BODY, Files.readAllBytes(new File(results.get(1).getPath()).toPath()));
    // The failed URL is listed, and no file is left at its cache path.
    assertEquals(Arrays.asList(missing), outcome[2]);
    assertFalse(new File(UrlCache.getCacheFilePath(basePath, missing)).exists());
  }

  @Test
  public void uriResolverDownloadsHttpAndPassesFiles() throws Exception {
    String downloaded = UriToFileResolver.resolveLocalPath(context, Uri.parse(base + "/img.png"));
    // An http URI is downloaded to a local file that keeps the .png extension; a file URI resolves
    // to its own path.
    assertTrue(downloaded.endsWith(".png"));
    assertArrayEquals(BODY, Files.readAllBytes(new File(downloaded).toPath()));
    assertEquals("/sdcard/x.jpg", UriToFileResolver.resolveLocalPath(context, Uri.parse("file:///sdcard/x.jpg")));
  }

  /** A provider, like a share target's, whose rows have no file path column. */
  public static class NoPathProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Each query returns one row with only a display name, so the resolver finds no file path and
     * must copy the stream.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      cursor.addRow(new Object[] {"img.png"});
      return cursor;
    }
    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void uriResolverCopiesContentThatHasNoFilePath() throws Exception {
    Robolectric.setupContentProvider(NoPathProvider.class, "test.nopath");
    Uri uri = Uri.parse("content://test.nopath/img/1");
    // The registered stream is what opening the URI yields; the resolver copies it into a file
    // whose bytes must equal BODY.
    shadowOf(context.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(BODY));
    assertArrayEquals(BODY, Files.readAllBytes(new File(UriToFileResolver.resolveLocalPath(context, uri)).toPath()));
  }

  @Test
  public void diskCacheStoresUnderTheRemoteNameAndRemoves() throws Exception {
    DiskCache cache = new DiskCache(context, "thumbs");
    String name = "http://host/a.png";
    assertFalse(cache.contains(name));
    // store copies the stream into a file keyed by the remote name and returns true; contains,
    // getCachedPath and remove look it up by the same name.
    assertTrue(cache.store(new java.io.ByteArrayInputStream(BODY), name));
    assertTrue(cache.contains(name));
    assertArrayEquals(BODY, Files.readAllBytes(new File(cache.getCachedPath(name)).toPath()));
    cache.remove(name);
    assertFalse(cache.contains(name));
  }
}
