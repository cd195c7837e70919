/*
 * Export resolution: SMALL and MEDIUM cap the longer edge from preferences, FULL keeps it.
 */
package com.ixneren.photosuite.editor;

enum ExportSize {
	SMALL,
	MEDIUM,
	FULL;
}
