package com.cyleno.common.android;

/**
 * Makes an anonymous user id where no advertising id can be had.
 */
class UserIdGenerator {

	static String generate() {
		return RandomStringGenerator.generate(CharacterSet.ALPHANUMERIC, 32);
	}
}
