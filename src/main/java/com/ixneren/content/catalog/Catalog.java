/*
 * Holds the list of content packs and the ids of packs unlocked from the start, built either by
 * Gson from catalog JSON or through the package-private add methods. fromJson parses and then
 * strips every pack and id that starts with "debug_". Callers of the public getters see read-only
 * views of the pruned lists.
 */
package com.ixneren.content.catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Catalog {
	private List<ContentPack> contentPacks = new LinkedList<ContentPack>();
	private List<String> builtInUnlockedPackIds = new LinkedList<String>();
	
	Catalog() {
	}
	
	public List<ContentPack> getAllContentPacks() {
		return Collections.unmodifiableList(contentPacks);
	}
	
	public List<String> getBuiltInUnlockedPackIds() {
		return Collections.unmodifiableList(builtInUnlockedPackIds);
	}
	
	/**
	 * Linear search that returns the first pack whose id equals the argument, or null if none
	 * does. A null argument matches nothing.
	 */
	public ContentPack getPackById(String id) {
		for (ContentPack contentPack : contentPacks) {
			if (contentPack.getId().equals(id)) {
				return contentPack;
			}
		}
		return null;
	}
	
	public static Catalog fromJson(String json) throws IOException {
		try {
			Gson gson = new Gson();
			Catalog catalog = gson.fromJson(json, Catalog.class);
			catalog.removeDebugPacks();
			return catalog;
		} catch (Throwable throwable) {
			// Any failure surfaces as IOException, including a pack without an id hit during
			// pruning.
			throw new IOException(throwable);
		}
	}
	
	private void removeDebugPacks(){
		if (builtInUnlockedPackIds!=null) {
			// Walks backwards so that removing index i never shifts an element not yet checked.
			// For example, ["a","debug_x","debug_y"] ends as ["a"].
			for (int i=builtInUnlockedPackIds.size()-1; i>=0; --i) {
				if (builtInUnlockedPackIds.get(i).startsWith("debug_")) {
					builtInUnlockedPackIds.remove(i);
				}
			}
		}
		
		if (contentPacks!=null) {
			for (int i=contentPacks.size()-1; i>=0; --i) {
				ContentPack cp = contentPacks.get(i);
					if (cp.getId().startsWith("debug_")) {
						contentPacks.remove(i);
					}
			}
		}
	}
	
	@Override
	public String toString() {
		return String.format("Catalog [contentPacks=%s, builtInUnlockedPackIds=%s]",
						contentPacks, builtInUnlockedPackIds);
	}
	
	void addAll(List<ContentPack> packs) {
		contentPacks.addAll(packs);
	}
	
	void addAllUnlockedPackIds(List<String> ids) {
		builtInUnlockedPackIds.addAll(ids);
	}
	
	void add(ContentPack pack, boolean isBuiltInUnlodkedPack) {
		contentPacks.add(pack);
		if (isBuiltInUnlodkedPack) {
			builtInUnlockedPackIds.add(pack.getId());
		}
	}
	
	String toJson(boolean pretty) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		if (pretty) {
			gsonBuilder.setPrettyPrinting();
		}
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}
}
