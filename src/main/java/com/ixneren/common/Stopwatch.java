package com.ixneren.common;

/**
 * Measures how long a named piece of work takes, with optional laps; toString gives a summary
 * such as "detection: scan images 12ms, titles&faces 30ms, total 42ms".
 */
public class Stopwatch {
	private final String name;
	private final long startTime;
	private long lapTime;
	private long stopTime = -1;
	private final StringBuilder laps = new StringBuilder();

	public Stopwatch(String name) {
		this.name = name;
		startTime = System.currentTimeMillis();
		lapTime = startTime;
	}

	public static Stopwatch start(String name) {
		return new Stopwatch(name);
	}

	/** Records the time since the last lap (or the start) under the given name. */
	public void lap(String lapName) {
		long now = System.currentTimeMillis();
		laps.append(lapName).append(' ').append(now - lapTime).append("ms, ");
		lapTime = now;
	}

	public Stopwatch stop() {
		stopTime = System.currentTimeMillis();
		return this;
	}

	@Override
	public String toString() {
		long end = stopTime < 0 ? System.currentTimeMillis() : stopTime;
		return name + ": " + laps + "total " + (end - startTime) + "ms";
	}
}
