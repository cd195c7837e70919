/*
 * Names each pool thread of BackgroundTask "AsyncTask #n", where n counts from 1 per factory
 * instance, so the third thread is "AsyncTask #3".
 */
package com.cyleno.common.android;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default Thread Factory used by {@link BackgroundTask}.
 */
final class BackgroundThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AsyncTask #" + threadCounter.getAndIncrement());
    }
}
