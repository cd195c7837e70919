// Stand-in for Google Play services tasks, which can't be had here; only the members the project calls.
package com.google.android.gms.tasks;

/**
 * Stand-in for a Play services task: it is already complete when handed out, with either a result
 * or an exception, so each listener added is called at once with the outcome it waits for.
 */
public class Task<T> {
  private final T result;
  private final Exception exception;

  private Task(T result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }


  public static <T> Task<T> forException(Exception exception) {
    return new Task<T>(null, exception);
  }

  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    if (exception == null) {
      listener.onSuccess(result);
    }
    return this;
  }

  public Task<T> addOnFailureListener(OnFailureListener listener) {
    if (exception != null) {
      listener.onFailure(exception);
    }
    return this;
  }
}
