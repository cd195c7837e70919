/*
 * Shows the signed-in user's own Facebook photos in the shared picker grid, behind a Facebook SDK
 * login button. onViewCreated registers the button's callback with a CallbackManager, and
 * onActivityResult must pass results on to that manager or the callback never fires. A successful
 * login, or a session that already exists, hides the button and runs loadFacebookPhotos. Its
 * loader callbacks add photos to the base fragment's list and post grid and spinner updates
 * through a Handler made on the UI thread. Login and load failures show the error text and
 * re-enable the button so the user can retry.
 */
package com.ixneren.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger2;
import com.ixneren.facebook.FacebookPhotoLoader;
import com.ixneren.facebook.FacebookSession;

public class FacebookPickerFragment extends PhotoPickerBaseFragment {
  LoginButton loginButton;
  TextView errorText;
  private CallbackManager callbackManager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.photopicker_fragment_facebook, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs before the login check so photos already held in the list from an earlier view appear
    // at once.
    updateGrid();

    errorText = (TextView) view.findViewById(R.id.error_message);

    callbackManager = CallbackManager.Factory.create();

    loginButton = (LoginButton) view.findViewById(R.id.login);

    // getArguments() is used without a null check, so the fragment must be created with an
    // arguments bundle holding this array.
    String[] permissions = getArguments().getStringArray("permissions");
    //noinspection deprecation
    loginButton.setReadPermissions(permissions);

    // Callback registration
    loginButton.setFragment(this);
    // setFragment above routes the login activity's result to this fragment's onActivityResult,
    // which hands it on to callbackManager.
    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult result) {
        Logger2.logError("Succeeded to login to facebook");
        onLoginSucceeded();
      }

      @Override
      public void onCancel() {
        Logger2.logError("Failed to login to facebook");
        // A cancel carries no error text, so the literal "null" fills the message's format slot.
        String s = String.format(getString(R.string.photopicker_error_facebook_login), "null");
        showError(s);
      }

      @Override
      public void onError(FacebookException exception) {
        Logger2.logError("Failed to login to facebook with error.", exception);
        // A null exception or a null message becomes an empty string, so String.format always gets
        // a non-null detail.
        String errorMessage = exception != null ? TextUtils.nullToEmpty(exception.getLocalizedMessage()) : "";
        String s = String.format(getString(R.string.photopicker_error_facebook_login), errorMessage);
        showError(s);
      }
    });

    if (!FacebookSession.isLoggedIn()) {
      loginButton.setVisibility(View.VISIBLE);
      loginButton.setEnabled(true);
    } else {
      Logger2.logError("Already logged in, show user's FB images");
      loginButton.setVisibility(View.GONE);
      errorText.setVisibility(View.GONE);

      // Skips the clear-and-refetch when the list already has photos.
      if (!hasPhotos()) {
        loadFacebookPhotos();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this call the FacebookCallback registered in onViewCreated never learns the login
    // outcome.
    callbackManager.onActivityResult(requestCode, resultCode, data);

  }

  final void onLoginSucceeded() {
    loginButton.setVisibility(View.GONE);
    errorText.setVisibility(View.GONE);
    loadFacebookPhotos();
  }

  private void showError(String message) {
    hideProgress();

    // Re-enabling the button lets the user try logging in again after a cancel or error.
    loginButton.setEnabled(true);
    errorText.setText(message);
    errorText.setVisibility(View.VISIBLE);
  }

  private void loadFacebookPhotos() {
    // Clearing first makes a reload replace the list rather than append to it, and updateGrid
    // shows the emptied grid until the first photo arrives.
    clearPhotos();
    updateGrid();
    showProgress();

    // The Handler binds to the calling thread's looper, here the UI thread, so loader callbacks
    // can post view work from any thread.
    final Handler handler = new Handler();
    // "me" asks for the logged-in user's own photos; the second argument is a localized string
    // passed through to the loader.
    new FacebookPhotoLoader() {
      @Override
      public void onPhotoFound(String id, String url) {
        // The URL fills both URL fields of PickedImage; the list is changed here, while the grid
        // refresh is posted.
        addPhoto(new PickedImage(ImageOrigin.FACEBOOK, url, url));
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Each found photo hides the spinner and refreshes the grid, so photos appear one by
            // one.
            hideProgress();
            updateGrid();
          }
        });
      }

      @Override
      public void onNoPhotos() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            errorText.setText(R.string.ixneren_facebook_friend_has_no_photos);
            errorText.setVisibility(View.VISIBLE);
          }
        });
      }

      @Override
      public void onDone() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            hideProgress();
          }
        });
      }

      @Override
      public void onError(final String message) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // The posted runnable may run after the fragment has detached or the activity is
            // destroyed; in that case the views are left untouched.
            if (isActivityAttached() &&
                 ! ActivityViews.isActivityDestroyed(getActivity())) {
              hideProgress();
              errorText.setText(message);
              errorText.setVisibility(View.VISIBLE);
              loginButton.setVisibility(View.VISIBLE);
              loginButton.setEnabled(true);
            }
          }
        });
      }
    }.loadPhotos("me", getString(R.string.ixneren_facebook_my_photos));
  }
}
