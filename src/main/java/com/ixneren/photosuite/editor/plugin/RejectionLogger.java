/*
 * Rejection handler for a ThreadPoolExecutor. It never runs or rethrows the rejected task, and it
 * logs a RejectedExecutionException only while the executor is not shut down, so rejections after
 * shutdown pass silently.
 */
package com.ixneren.photosuite.editor.plugin;

import com.ixneren.common.android.Logger;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectionLogger implements RejectedExecutionHandler {
	
	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		if (!executor.isShutdown()) {
			Logger.getSink().logError(new RejectedExecutionException("RejectedExecutionException and thread is not shutdown"));
		}
	}
}
