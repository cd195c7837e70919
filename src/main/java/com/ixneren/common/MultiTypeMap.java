package com.ixneren.common;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;

/**
 * String attributes by name; arrays are kept as JSON array text, e.g. "[\"a\",\"b\"]" or "[0.5,1.0]",
 * so the map reads and writes as a plain JSON object with Gson.
 */
public class MultiTypeMap extends HashMap<String, String> {
	private static final Gson GSON = new Gson();

	public void putFloatArray(String key, float[] values) {
		put(key, values == null ? null : Arrays.toString(values));
	}

	public String getString(String key) {
		return get(key);
	}

	/** The array stored under key, or null when there is none. */
	public float[] getFloatArray(String key) {
		String text = get(key);
		return text == null ? null : GSON.fromJson(text, float[].class);
	}

	/** The array stored under key, or null when there is none. */
	public String[] getStringArray(String key) {
		String text = get(key);
		return text == null ? null : GSON.fromJson(text, String[].class);
	}
}
