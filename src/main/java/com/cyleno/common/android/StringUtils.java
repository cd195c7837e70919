/*
 * Null and "" count as empty; a string of spaces does not.
 */
package com.cyleno.common.android;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null ? true : s.equals("");
	}
}
