/*
 * Thrown by fetchImages when no access token is held, so the caller knows a login must happen
 * first.
 */
package com.ixneren.common.android.instagram;

public class NotLoggedInException extends Exception {
}
