package com.ixneren.common.android;

/**
 * Base of the apps' static file helpers.
 */
public abstract class FileHelper {
}
