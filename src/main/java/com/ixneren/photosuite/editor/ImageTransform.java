/*
 * Mutable holder for an image's screen center and scale.
 */
package com.ixneren.photosuite.editor;

class ImageTransform{
	float imageCenterX;
	float imageCenterY;
	float imageScale;
}
