/*
 * Runs filters in insertion order, each taking the previous output; an empty chain returns the
 * input image itself.
 */
package com.ixneren.common.image;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements ImageFilter {
	private List<ImageFilter> filters = new ArrayList<ImageFilter>();

	public FilterChain add(ImageFilter filter) {
		filters.add(filter);
		return this;
	}

	public void clear() {
		filters.clear();
	}

	@Override
	public ByteImage apply(ByteImage image) {
		ByteImage res = image;
		for (ImageFilter filter : filters) {
			res = filter.apply(res);
		}

		return res;
	}

}
