package com.ixneren.common.android;

/**
 * Shape drawn to emphasise a run of text.
 */
public enum HighlightStyle {
	/** A horizontal line underneath */
	UNDERLINE, 
	
	/** 
	 * An oval around the text. 
	 * The oval will be horizontally smaller than the text,
	 * so the ends of the text will stoke the oval.
	 */
	CIRCLE,
	
	/** A rectangle around the text. */
	RECT, 
	
	/** 
	 * A rectangle around the text.
	 * This is a little smaller than RECT, so the ends of the text
	 * will stoke the edges of the rect.
	 */
	INNER_RECT
}
