/*
 * Fluent splitter: of sets the delimiter, trimResults and omitEmpty switch options on, and split
 * applies them to each part.
 */
package com.cyleno.common.android;

import java.util.LinkedList;
import java.util.List;

/**
 * Splits a string by a regular expression delimiter, optionally trimming parts and omitting empty ones.
 */
public class StringSplitter {

	private String delimiter;
	private boolean trimResults;
	private boolean omitEmpty;

	private StringSplitter(String delimiter) {

		this.delimiter = delimiter;
	}

	public static StringSplitter of(String delimiter) {

		return new StringSplitter(delimiter);
	}

	public StringSplitter trimResults() {

		trimResults = true;
		return this;
	}

	public StringSplitter omitEmpty() {

		omitEmpty = true;
		return this;
	}

	public List split(String input) {
		// The delimiter is a regular expression, so "." must be escaped, and String.split drops
		// trailing empty parts.
		String[] fields = input.split(delimiter);
		LinkedList result = new LinkedList();
		for (String part : fields) {
			// Trimming happens first, so with both options " a, ,b" split on "," gives [a, b].
			if (trimResults) {
				part = part.trim();
			}
			if (!omitEmpty || !StringUtils.isEmpty(part)) {
				result.add(part);
			}
		}
		return result;
	}

}
