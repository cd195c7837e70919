/*
 * Value object holding one media entry's thumbnail and standard-resolution URLs, as parsed by
 * fetchImages, plus the client that produced it.
 */
package com.ixneren.common.android.instagram;

public class InstagramImage {
  final InstagramClient client;

  private String thumbnailUrl;

  private String imageUrl;

  public InstagramImage(InstagramClient client, String thumbnailUrl, String imageUrl) {
    this.client = client;
    this.thumbnailUrl = thumbnailUrl;
    this.imageUrl = imageUrl;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }
}
