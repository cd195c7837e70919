/*
 * Teeth styles with fixed integer codes, which fromValue turns back into a style.
 */
package com.ixneren.talkingfriends.mouth;

public enum TeethType {

	NORMAL(1),
	NONE(2),
	BUNNY(3),
	MISSING(4);
	
	int value;
	private TeethType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Linear search: fromValue(3) gives BUNNY, and an unknown code such as 0 falls back to NORMAL.
	 */
	public static TeethType fromValue(int value) {
		TeethType result = NORMAL;
		for(TeethType t : TeethType.values()) {
			if (t.value == value) {
				result = t;
				break;
			}
		}
		
		return result;
	}
}
