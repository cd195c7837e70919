/*
 * Turns a compact path string into a list of PathSegment objects and replays them onto an Android
 * Path. Parsing makes a single pass over the characters: each letter opens a new segment, runs of
 * minus signs, dots and digits form numbers, and any other character ends the current number. Each
 * number fills the next parameter slot of the current segment. scale changes the segments in place
 * and returns this, so scaling can be chained before toPath.
 */
package com.ixneren.common.android;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse path, like "M 0 0  C 0 1 -3 3 5 7  Z".
 */
public class PathParser {
	private List<PathSegment> segments;
	
	/**
	 * Only ever reset to null by scale; nothing here computes it.
	 */
	private RectF bounds;
	
	public PathParser() {
		this.segments = new ArrayList<PathSegment>();
		this.bounds = null;
	}
	
	/**
	 * Parse the given string into a path.
	 */
	public static PathParser parse(String pathString) {
		PathParser path = new PathParser();
		
		// Index of the first character of the number being read, or -1 when no number is in
		// progress.
		int paramStart = -1;
		int paramCount = 0;
		PathSegment segment = null;
		
		int i = 0;
		while (i < pathString.length()) {
			char c = pathString.charAt(i);
			
			if (Character.isLetter(c)) {
				// Closes a number that runs straight into a letter, as the 0 in "M0 0L". Tracing
				// "M 0 0": 'M' opens a segment, the first space ends nothing, the first '0' starts
				// a number, the next space stores 0 in slot 0, and the final 0 is stored in slot 1
				// after the loop.
				if (paramStart >= 0) {
					float f = parseNumber(pathString, paramStart, i);
					segment.setParam(paramCount++, f);
				}				
				
				segment = new PathSegment(c);
				path.segments.add(segment);				
				paramCount = 0;
				paramStart = -1;
				
			} else if ("-.0123456789".indexOf(c) >= 0) {
				if (paramStart < 0) {
					paramStart = i;
				}				
			} else {
				if (paramStart >= 0) {
					float f = parseNumber(pathString, paramStart, i);
					segment.setParam(paramCount, f);
					paramCount++;
					paramStart = -1;					
				}
			}
			
			i++;
		}	
		
		// Stores a number that ends the string, such as the trailing 5 in "L 3 5".
		if (paramStart >= 0) {
			float f = parseNumber(pathString, paramStart, pathString.length());
			segment.setParam(paramCount, f);
			paramCount++;
			paramStart = -1;					
		}			
		
		return path;
	}

	private static float parseNumber(String pathString, int start, int end) {
		String numberString = pathString.substring(start, end);
		try {
			return Float.parseFloat(numberString);
		} catch (NumberFormatException e) {
			// Rethrows with the offending token in the message, for example "Invalid value [1-2]".
			throw new IllegalArgumentException("Invalid value [" + numberString + "]");
		}
	}
	
	/**
	 * Scale the entire path.
	 */
	public PathParser scale(float scale) {
		return scale(scale, scale);
	}
	
	/**
	 * Scale the entire path.
	 * @return this
	 */
	public PathParser scale(float scaleX, float scaleY) {
		for (PathSegment segment : segments) {
			segment.scale(scaleX, scaleY);
		}
		
		bounds = null;
		
		return this;
	}
	
	/**
	 * @return a {@link Path} for this parse.
	 */
	public Path toPath() {
		Path path = new Path();
		
		for (PathSegment segment : segments) {
			segment.appendTo(path);
		}
		
		return path;
	}

}
