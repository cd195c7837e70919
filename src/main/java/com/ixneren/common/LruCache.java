package com.ixneren.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most maxEntries entries that drops the least recently used one when full.
 */
public class LruCache<K, V> {
	private final Map<K, V> map;

	public LruCache(final int maxEntries) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxEntries;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized void clear() {
		map.clear();
	}
}
