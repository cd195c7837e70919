/*
 * Wraps one name string given at construction and returns it unchanged.
 */
package com.ixneren.photosuite.editor.locator;

public class NameHolder {
	private String name;

	public NameHolder(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
