package com.ixneren.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static collection helpers.
 */
public class CollectionUtils {

	/** A new, mutable list holding the given items. */
	public static <T> List<T> newArrayList(T[] items) {
		return new ArrayList<T>(Arrays.asList(items));
	}
}
