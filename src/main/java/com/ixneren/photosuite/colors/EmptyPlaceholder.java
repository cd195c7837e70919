/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package com.ixneren.photosuite.colors;

public final class EmptyPlaceholder {

}
