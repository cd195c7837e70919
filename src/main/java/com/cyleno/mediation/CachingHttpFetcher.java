/*
 * Fetches one URL over HttpURLConnection and keeps the last good body in two files: a body file
 * and a metadata file holding expiry and ETag. fetch tries the cache first. An unexpired body that
 * the validator accepts is returned with no network call, while an expired one supplies its ETag
 * for a conditional request. A 200 or 304 answer is validated and re-cached with a fresh expiry. A
 * network failure falls back to the expired cached body when one was loaded, and failed reads or
 * writes delete both files together.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.CacheInfo;
import com.cyleno.common.android.IoUtils;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.StringSplitter;
import com.cyleno.common.android.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Simple http wrapper that adds file caching capabilities using the If-None-Match etag header. */
public class CachingHttpFetcher {
  private static final String TAG = CachingHttpFetcher.class.getSimpleName();

  private final String url;
  private final ResponseValidator validator;
  private final String bodyFile;
  private final String metaFile;
  private final String urlHash;
  private int maxBodyBytes;


  public CachingHttpFetcher(String url, String cacheDir, int maxBodyBytes, ResponseValidator validator) {
    this.maxBodyBytes = maxBodyBytes; //size of the buffer used to read the body.
    this.url = url;
    this.validator = validator;
    // Both file names come from the URL's hash in hex, so each URL gets its own pair of files;
    // e.g. hash 1a2b gives "F1a2b" for the body and "C1a2b" for metadata.
    this.urlHash = Integer.toHexString(url.hashCode());
    this.bodyFile = IoUtils.joinPath(cacheDir, "F" + urlHash);
    this.metaFile = IoUtils.joinPath(cacheDir, "C" + urlHash);

    IoUtils.makeDirectory(cacheDir, true);
  }

  /**
   * Returns the seconds of the first max-age directive, or 0 when there is none or it is
   * malformed. For example, "no-cache, max-age=60" yields 60, while "max-age=" (one part left
   * after dropping empties) and "max-age=abc" both log an error and yield 0.
   */
  private int parseMaxAge(String cacheControl) {
    if(StringUtils.isEmpty(cacheControl)) { return 0; }

    Iterable<String> controlDirectives = StringSplitter.of(",").trimResults().omitEmpty().split(cacheControl);
    for(String directive : controlDirectives) {
      if(directive.startsWith("max-age=")) {
        List<String> split = StringSplitter.of("=").trimResults().omitEmpty().split(directive);

        if(split.size() != 2) {
          Logger.error("wrong cache format: " + directive);
          return 0;
        } else {
          try {
            return Integer.valueOf(split.get(1));
          } catch(NumberFormatException e) {
            Logger.error("wrong cache format: " + directive);
            return 0;
          }
        }
      }
    }

    return 0;
  }

  /**
   * Metadata is saved before the body. A zero max-age makes the entry expire at once, so the next
   * fetch revalidates with the ETag instead of serving it directly.
   */
  private void cacheResponse(HttpURLConnection conn, String body) {
    if(body == null || conn == null) { return; }
    final String etag = conn.getHeaderField("ETag");
    String cacheControl = conn.getHeaderField("Cache-Control");

    // The custom header is consulted only when Cache-Control is absent.
    if(cacheControl == null) {
      cacheControl = conn.getHeaderField("X-piq-cache-control");
    }

    int expiresInSec = parseMaxAge(cacheControl );

    CacheInfo cacheInfo = new CacheInfo(metaFile);
    long now = System.currentTimeMillis();
    // Computed in long, e.g. 60 becomes 60000 ms.
    long expirationTs = now + expiresInSec * 1000L;
    cacheInfo.setExpirationTs(expirationTs);
    cacheInfo.setEtag(etag);

    try {
      Logger.debug("caching response with following cache-info:" + cacheInfo + " " + (expirationTs - now)/1000 + " seconds from now.");
      cacheInfo.save();

      if (body != null) {
        IoUtils.writeFile(bodyFile, body);
      }

    } catch (IOException e) {
      // Deleting both files keeps isCacheUsable from pairing fresh metadata with a stale or
      // missing body.
      Logger.debug("Error writing cache for: " + urlHash, e);
      deleteCache();
    }
  }

  private boolean isCacheUsable() {
    return IoUtils.exists(bodyFile) && IoUtils.exists(metaFile);
  }

  private void deleteCache() {
    Logger.debug("deleting cache for: " + url);
    IoUtils.deleteFiles(new String[]{bodyFile, metaFile});
  }

  public NetworkResponse fetch() throws IOException {
    Logger.debug("got request for: " + url);

    CacheInfo cinfo = null;
    String cachedBody = null;

    // Both files must exist. A read error, or a body the validator rejects (turned into an
    // IOException here), deletes the cache and clears cinfo and cachedBody, so the request goes
    // out without If-None-Match.
    if (isCacheUsable()) {
      try {
        cinfo = new CacheInfo(metaFile);
        cinfo.load();

        cachedBody = IoUtils.readFile(bodyFile);
        if (!validator.isValid(cachedBody)) {
          Logger.warn("Cached response did not pass validation");
          throw new IOException();
        }
      } catch (IOException e) {
        Logger.warn("Could not read from cache, or cache is invalid. deleting cache.");
        deleteCache();
        cinfo = null;
        cachedBody = null;
      }

    }

    String etag = null;
    if (cinfo != null) {

      if (cinfo.isExpired()) {
        if(Logger.isDebugEnabled()) {
          long now = System.currentTimeMillis();
          long expiresTs = cinfo.getExpirationTs();
          Logger.debug(String.format("cache exists, but expired: %s now is %s (%.1f seconds ago)", expiresTs, now, (now-expiresTs) / (float) 1000.0));
        }

        if(cinfo.hasEtag()) {
          Logger.debug("using etag: " + cinfo.getEtag());
          etag = cinfo.getEtag();
        }
      } else {
        // No network call is made here, and the headers are null, so callers see hasHeaders()
        // false.
        Logger.debug("returning cached response.");
        return new NetworkResponse(null, cachedBody, 200, true);
      }
    }

    NetworkResponse networkResponse;
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      if (etag != null) {
        conn.setRequestProperty("If-None-Match", etag);
      }

      final int responseCode = conn.getResponseCode();
      Logger.debug("Got response: " + responseCode);

      // A 304 reuses the cached body and counts as valid, while a 200 body is read and checked by
      // the validator. A valid result is re-cached, which for a 304 refreshes the stored expiry.
      // Any other status throws into the catch below and is handled like a network failure.
      if (responseCode == 304 || responseCode == 200) {
        final boolean isValid; final String body;
        if (responseCode == 304) {
          isValid = true;
          body = cachedBody;
        } else {
          Logger.debug(responseCode == 200);
          byte[] buff = new byte[maxBodyBytes];
          body = IoUtils.readString(conn.getInputStream(), buff);
          isValid = validator.isValid(body);
        }

        // An invalid 200 body is not cached but is still returned, with the last NetworkResponse
        // argument false.
        if (isValid) {
          Logger.debug("saving to local cache");
          cacheResponse(conn, body);
        }

        networkResponse = new NetworkResponse(conn.getHeaderFields(), body, responseCode, isValid);
      } else {
        throw new IOException("Got error response: " + responseCode);
      }

    } catch (IOException e) {
      Logger.info("Error fetching from the network: ", e);
      // cachedBody is non-null here only when an expired but valid cache was loaded above, so it
      // is served as a stale 200 with no headers.
      if (cachedBody == null) {
        //not even a cached response? re-throw.
        Logger.warn("No cached version, Re-throwing the error");
        throw new IOException("Failed fetching from the network, and local cache does not exist. ", e);
      } else {
        Logger.debug("Returning a stale, valid, cached response.");
        networkResponse = new NetworkResponse(null, cachedBody, 200, true);
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    return networkResponse;
  }

  public void clearCache() {
    deleteCache();
  }
}
