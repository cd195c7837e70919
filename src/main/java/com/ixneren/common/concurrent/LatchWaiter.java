package com.ixneren.common.concurrent;

import java.util.concurrent.CountDownLatch;

/**
 * A helper class that makes waiting for a latch easier.
 */
public class LatchWaiter {
	private CountDownLatch latch;
	
	public LatchWaiter() {
		// The count starts at one, so a single countDown releases every thread blocked in await.
		latch = new CountDownLatch(1);
	}

	public void await() throws InterruptedException {
		latch.await();
	}

	/** Releases every thread waiting in await, now and later. */
	public void release() {
		latch.countDown();
	}
}
