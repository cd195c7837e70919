package com.ixneren.common.android.net;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class ImageSearchController {

	WebView webView;
	boolean pageLoaded = false;
	SearchTask searchTask = null;
	String responseData;
	SearchCallback callback;
	int errorCount = 0;

	public ImageSearchController(WebView webView) {
		this.webView = webView;
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebClient(this));
		webView.setWebChromeClient(new ConsoleChromeClient(this));
		webView.addJavascriptInterface(this, "android");

		loadHomePage();
	}

	/**
	 * Loads the image search page
	 */
	private void loadHomePage() {
		String imageSearchPageUrl = "https://image-search.example/current.html";
		webView.loadUrl(imageSearchPageUrl);
	}

	/**
	 * Sets the search callback
	 * @param callback the callback
	 */
	public void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	/**
	 * Called from Javascript to execute a search
	 * @param flatheaders the search url followed by the headers to be used when searching ("url\nk1\nv1\nk2\nv2...")
	 */
	@android.webkit.JavascriptInterface
	public void setSearchUrl(String flatheaders) {
		if (flatheaders == null || flatheaders.length() == 0) {
			return;
		}
		final String[] headers = flatheaders.split("\n");

		cancelSearch();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				searchTask = new SearchTask(ImageSearchController.this);
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, headers);
			}
		});
	}

	/**
	 * Called from Javascript to read the response fetched for the url given through setSearchUrl.
	 */
	@android.webkit.JavascriptInterface
	public String getResponseData() {
		return responseData;
	}

	/**
	 * Called when search results are retrieved
	 * @param response the response ("url\nimageUrl\nurl\nimageUrl...") as a flattened array
	 */
	@android.webkit.JavascriptInterface
	public void setImages(String response) {

		SearchResults results = new SearchResults();
		if (response != null) {
			String[] responses = response.split("\n");
			for (int i = 0; i < responses.length - 1; i += 2) {
				String url = responses[i];
				results.addEntry(responses[i+1], url, extractHost(url));
			}
		}

		if (callback != null) {
			callback.onSearchResults(results);
		}
	}

	private static String extractHost(String url) {
		String host = "";
		int start = url.indexOf("//");
		if (start >= 0) {
			int end = url.indexOf("/", start + 2);
			if (end >= 0) {
				host = url.substring(start + 2, end);
			} else {
				host = url.substring(start + 2);
			}
		}
		return host;
	}


	/**
	 * Searches images with the specified query and no filter.
	 * @param query the query.
	 * @return true if a search has started, false otherwise (will be false if the page hasn't loaded yet)
	 */
	public boolean searchImages(String query) {
		return searchImages(query, SearchFilter.Any);
	}

	/**
	 * Searches images with the specified query and filter.
	 * @param query the query
	 * @param filter the filter (can be SearchFilter.Any)
	 * @return true if a search has started, false otherwise (will be false if the page hasn't loaded yet)
	 */
	public boolean searchImages(String query, SearchFilter filter) {
		if (pageLoaded) {
			query = query.trim();
			query = Uri.encode(query);

			webView.loadUrl("javascript:getUrl(\"" + query + "\",\"" + filter.toString() + "\")");
			return true;
		}

		// Reload page if not loaded
		loadHomePage();

		return false;
	}

	/**
	 * Cancels the current ongoing search
	 */
	public void cancelSearch() {
		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
	}
}
