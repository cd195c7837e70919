package com.ixneren.common;

/**
 * Static array helpers.
 */
public class ArrayUtils {

	/** The items' strings, separated by ", ". */
	public static String join(Object[] items) {
		StringBuilder b = new StringBuilder();
		for (Object item : items) {
			if (b.length() > 0) {
				b.append(", ");
			}
			b.append(item);
		}
		return b.toString();
	}
}
