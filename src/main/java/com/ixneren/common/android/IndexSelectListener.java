/*
 * Callback that receives the index of a selected item.
 */
package com.ixneren.common.android;

public interface IndexSelectListener {
	void onSelected(int index);
}
