/*
 * Holds an inclusive pair of non-negative ints and converts between lists of such pairs and text
 * like "1-2,4-9". parseRanges splits on commas and hands each piece to parseRange. Pieces it
 * rejects are dropped without any error. joinRanges writes a list back out in the same form.
 * containsRange and shiftRanges query a list or build a moved copy of it.
 */
package com.ixneren.common;

import java.util.ArrayList;

public class IntRange {
	private int start;
	private int end;
	
	public IntRange(int start2, int end2) {
		start = start2;
		end = end2;
	}
	
	public String toString(){
		return start + "-" + end;
	}
	
	public void appendTo(StringBuilder sb){
		sb.append(start).append('-').append(end);
	}
	
	/**
	 * Reads str from index start through end, both inclusive. The text must be digits, one dash,
	 * then digits, with the second number not below the first. So "3-5" gives 3-5, while "5-3",
	 * "-5", "3-" and "3-4-5" all give null.
	 */
	public static IntRange parseRange(String str, int start, int end){
		int a = 0;
		int b = 0;
		boolean dashFound = false;
		boolean numFound = false;
		while (start <= end){
			char c = str.charAt(start);
			if (c == '-'){
				if (numFound && !dashFound){
					dashFound = true;
					numFound = false;
					a = b;
					b = 0;
				} else {
					return null;
				}
			} else {
				int n = c - '0';
				if (n < 0 || n > 9){
					return null;
				} 
				
				numFound = true;
				b = b * 10 + n;
			}
			start++;
		}
		
		if (!dashFound || b == -1){
			return null;
		}
		
		if (numFound && b >= a){
			return new IntRange(a, b);
		}
		
		return null;
	}
	
	public static StringBuilder joinRanges(ArrayList<IntRange> ranges) {
		StringBuilder sb = new StringBuilder(ranges.size() * 10);
		for (int i=0;i<ranges.size();i++) {
			if(i > 0){
				sb.append(',');
			}
			ranges.get(i).appendTo(sb);
		}
		
		return sb;
	}
	
	/**
	 * An empty piece, as in "1-2,,4-9", leaves end-1 below start and so parses to null and is
	 * skipped.
	 */
	public static ArrayList<IntRange> parseRanges(String ranges){
		int start = 0;
		int end = 0;
		int len = ranges.length();
		ArrayList<IntRange> res = new ArrayList<IntRange>(len/8);
		while (start < len){
			end = start;
			while(end < len && ranges.charAt(end) != ','){
				end++;
			}
			IntRange r = parseRange(ranges, start, end-1);
			if (r != null){
				res.add(r);
			}
			start = end + 1;
		}
			
		return res;
	}
	
	/**
	 * A match needs one stored range that covers the whole span [start, end]; two ranges that only
	 * cover it together do not count. A null list gives false.
	 */
	public static boolean containsRange(ArrayList<IntRange> browserRanges, int start, int end) {
		if (browserRanges != null) {
			for (int i = 0; i < browserRanges.size(); i++) {
				IntRange r2 = browserRanges.get(i);
				if (r2.start <= start && r2.end >= end) {
					return true;
				}
			}
		}
		return false;

	}
	
	/**
	 * Builds new IntRange objects, so the ranges passed in stay unchanged.
	 */
	public static ArrayList<IntRange> shiftRanges(ArrayList<IntRange> ranges, int delta) {
		ArrayList<IntRange> res = new ArrayList<IntRange>(ranges.size());
		for (IntRange r : ranges) {
			res.add(new IntRange(r.start + delta, r.end + delta));
		}

		return res;
	}	
}
