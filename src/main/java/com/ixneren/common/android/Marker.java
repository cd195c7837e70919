/*
 * Declares an empty class with no fields or methods.
 */
package com.ixneren.common.android;

public class Marker {
}
