/*
 * Outcome of a server response; SUCCESS is its only value.
 */
package com.ixneren.common.android.net;

public enum ResponseStatus {
	SUCCESS
}
