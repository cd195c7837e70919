/*
 * Callback with no arguments that a row can supply; GridAdapter runs it each time that row is
 * bound.
 */
package com.ixneren.common.android.gallerygrid;

public interface ClickAction {
   void run();
}
