package com.ixneren.common.android.net;

/**
 * The filter handed to the search page's getUrl(query, filter) by its name.
 */
public enum SearchFilter {
	Any
}
