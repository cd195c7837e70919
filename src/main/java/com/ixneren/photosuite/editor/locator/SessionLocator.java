/*
 * Static holder whose getSession returns the shared EditorSession field.
 */
package com.ixneren.photosuite.editor.locator;

public class SessionLocator {
	private static EditorSession session;
	
	public static EditorSession getSession() {
		return session;
	}
}
