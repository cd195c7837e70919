package com.cyleno.common.android;

/**
 * Marker interfaces that tell the shrinker which classes to keep as they are.
 */
public class Proguard {

	/** Keeps the class's methods and their names (classes created and called by name). */
	public interface KeepMethods {
	}
}
