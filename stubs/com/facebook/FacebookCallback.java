// Stand-in for the Facebook SDK's sign-in, a service that can't be had here; only the members the project calls.
package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback.
 */
public interface FacebookCallback<RESULT> {
  void onSuccess(RESULT result);

  void onCancel();

  void onError(FacebookException error);
}
