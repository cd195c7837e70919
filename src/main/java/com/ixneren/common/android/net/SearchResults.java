/*
 * Collects image search entries into a list and normalizes both URLs of each entry as it is added.
 */
package com.ixneren.common.android.net;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SearchResults {

	private ResponseStatus status;
	private List<ImageResult> entries;

	public SearchResults() {

		this.status = ResponseStatus.SUCCESS;
		this.entries = new ArrayList<ImageResult>();
	}

	public List<ImageResult> getEntries() {
		return entries;
	}

	void addEntry(String imageUrl, String domainUrl, String domain) {
		imageUrl = normalizeUrl(imageUrl);
    	domainUrl = normalizeUrl(domainUrl);
		entries.add(new ImageResult(imageUrl, domainUrl, domain));
	}

	/**
	 * Rebuilds the URL through the multi-argument URI constructor, which percent-encodes
	 * characters that are illegal in each part, such as a space in the path becoming %20. A string
	 * that is not a valid URL or URI is returned unchanged.
	 */
	private String normalizeUrl(String url) {
		try {
			URL url1 = new URL(url);
			url = new URI(url1.getProtocol(), url1.getAuthority(), url1.getPath(), url1.getQuery(), url1.getRef()).toString();
		} catch (MalformedURLException ignored) {
		} catch (URISyntaxException ignored) {
		}
		return url;
	}
}
