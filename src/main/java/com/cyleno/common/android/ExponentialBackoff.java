/*
 * Computes the next retry time as base raised to the failure count in seconds, capped at
 * maxDelaySeconds, counted from the first failure since the last reset.
 */
package com.cyleno.common.android;

public class ExponentialBackoff {

	/** Base of the exponential delay */
	private final int base;
	private int maxDelaySeconds;
	
	private int failureCount = 0;
	private long lastFailureTime;

	public ExponentialBackoff(int base, int maxDelaySeconds) {
		this.base = base;
		this.maxDelaySeconds = maxDelaySeconds;
	}

	public void recordFailure() {

		if (failureCount == 0) {
			lastFailureTime = System.currentTimeMillis();
		}
		
		failureCount++;

	}

	public void reset() {
		failureCount = 0;
		lastFailureTime = 0;
	}

	public long getNextAttemptTime() {
		
		// With base 2 and three failures the delay is 8 s; with none, lastFailureTime is 0, so a
		// retry is due at once.
		double delay = (Math.pow(base, failureCount));
		if (delay > maxDelaySeconds){
			delay = maxDelaySeconds;
		}
		
		return lastFailureTime + (long) (delay * 1000);
	}

	public boolean isRetryDue() {
		return System.currentTimeMillis() >= getNextAttemptTime();
	}

}
