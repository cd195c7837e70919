/*
 * Static holder for the shared NameHolder. It is null until setNameHolder is called.
 */
package com.ixneren.photosuite.editor.locator;

public class NameLocator {
	private static NameHolder nameHolder;

	public static NameHolder getNameHolder() {
		return nameHolder;
	}

	public static void setNameHolder(NameHolder nameHolder) {
		NameLocator.nameHolder = nameHolder;
	}
}
