package com.ixneren.common.android;

/**
 * Base of the apps' file helpers, which keep their helpers as statics of their own.
 */
public abstract class FileHelper {
}
