package com.ixneren.common.android.net;

/**
 * One image found by a search: the image, the page it is on and that page's host. No thumbnail
 * is given, so the image itself serves as one.
 */
public class ImageResult {

	private final String imageUrl;
	private final String pageUrl;
	private final String host;

	public ImageResult(String imageUrl, String pageUrl, String host) {
		this.imageUrl = imageUrl;
		this.pageUrl = pageUrl;
		this.host = host;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailUrl() {
		return imageUrl;
	}
}
