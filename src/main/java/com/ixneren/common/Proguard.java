package com.ixneren.common;

/**
 * Marker interfaces that tell the shrinker which classes to keep as they are.
 */
public class Proguard {

	/** Keeps the class, its fields and their names (classes read or written by name, e.g. with Gson). */
	public interface Keep {
	}

	/** Keeps the class's methods and their names (entry points called by name). */
	public interface KeepMethods {
	}
}
