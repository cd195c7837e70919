/*
 * Titled, typed section of an image list; start and length are left at zero by the constructor.
 */
package com.ixneren.common.android;

class ImageSection {
	int start;
	int length;
	String title;
	int type;

	public ImageSection(String title, int type) {
	  this.title = title;
	  this.type = type;
	}
}
