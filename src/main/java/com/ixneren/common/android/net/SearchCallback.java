package com.ixneren.common.android.net;

/**
 * Told the outcome of a search started through ImageSearchController.
 */
public interface SearchCallback {

	void onSearchResults(SearchResults results);

	/**
	 * The search server could not be reached.
	 */
	void onSearchFailed();
}
