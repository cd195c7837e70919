package com.ixneren.common.android;

/**
 * One entry of a {@link UrlCache} download: the source url, the local path, and whether the file
 * came from the network (and so must be decoded to be checked).
 */
public class DownloadResult {
  private final String url;
  private final String path;
  private final boolean remote;

  public DownloadResult(String url, String path, boolean remote) {
    this.url = url;
    this.path = path;
    this.remote = remote;
  }

  public String getUrl() {
    return url;
  }

  public String getPath() {
    return path;
  }

  public boolean requiresDecoding() {
    return remote;
  }
}
