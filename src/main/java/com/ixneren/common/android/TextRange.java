/*
 * Text with an offset and start and end markers; length is end minus start.
 */
package com.ixneren.common.android;

class TextRange {
	String text;
	int offset;
	int start;
	int end;
	
	TextRange(String text) {
		this.text = text;
	}
	
	int length() {
		return end - start;
	}
}
