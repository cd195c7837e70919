/*
 * Holds one bar segment's pixel bounds and label text position.
 */
package com.ixneren.photosuite.games;

class Segment {
	int left;
	int right;
	float labelX;
	float labelY;
	String label;
}
