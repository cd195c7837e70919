/*
 * Sleeps the current thread and prints any interruption instead of throwing it.
 */
package com.ixneren.common;

public class ThreadUtils {
	
	public static void sleep(long milis){
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
