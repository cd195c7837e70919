/*
 * Callback that receives an integer index after it has changed.
 */
package com.ixneren.common.android;

public interface IndexChangeListener {
	public void onChanged(int i);
}
