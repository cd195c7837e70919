/*
 * Mouth shapes, each with a fixed integer code in the package-private value field; no lookup from
 * code to shape is declared.
 */
package com.ixneren.talkingfriends.mouth;

public enum Viseme {
	
	FLAT(1),
	SMILE_SMALL(2),
	SMILE_LARGE(3),
	SAD(4),
	DISAPPOINTED(5),
	O(6),
	A(7),
	AA(8),
	AAA(9),
	AAAH(10),
	E(11),
	KISS(12);
	
	int value;
	
	Viseme(int v) {
		value = v;
	}

}
