/*
 * Ways an icon image can be fitted into its cell, chosen per item or for the whole list view.
 */
package com.ixneren.common.android;

public enum ScaleType {
	CENTER,
	CENTER_CROP,
	CENTER_INSIDE
}
