package com.ixneren.common.android;

/**
 * Callback for asynchronous operations that provide a result or an error.
 *
 * @param <ResultType> The type of result
 */
public interface ResultCallback<ResultType> {
  /**
   * onRetry passes a suggested wait in milliseconds before trying again.
   */
  void onProgress(int progress);
  void onResult(ResultType result);
  void onError(Throwable t);
  void onRetry(int suggestedDelayMs);
}
